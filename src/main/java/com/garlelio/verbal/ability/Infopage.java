/*
 * Shows an about page above a banner ad. The page is an HTML string built from a string resource
 * plus two credit lines, rendered in a transparent WebView at a font size read from an integer
 * resource. Its buttons open the privacy policy in a browser, share a link to the app, or close
 * the page.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Infopage extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);
        AdView mAdView = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.bringToFront();
        WebView webview = findViewById(R.id.info_text);
        // A transparent background lets the activity's own background show behind the text.
        webview.setBackgroundColor(Color.TRANSPARENT);
        String info =  "<html>"+
                "<body>"+
                "</n></n><p align=\"justify\">"+
                getString(R.string.info_text)+
                "</n></n></p> " +
                "<p align=\"center\"><b><u>Compiled By</u></b><br>Alex Example</p>"+
                "<p align=\"center\"><b><u>Designed By</u></b><br>Sam Sample</p>"+
                "</body>"+
                "</html>";

        // The font size comes from an integer resource, so it can vary with resource qualifiers
        // such as screen size.
        webview.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.info_textSize));
        webview.loadData(info,"text/html","utf-8");
    }

    public void LoadPolicy(View v)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW with a web address lets the user's browser open the policy page.
        intent.setData(Uri.parse("http://www.developer.example/privacypolicy.html"));
        startActivity(intent);
    }
    public void shareIt(View v)
    {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareText = "Improve your vocabulary and verbal ability with the latest Android App 'Pocket Verbal Ability' : https://play.google.com/store/apps/details?id=com.garlelio.verbal.ability";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pocket Verbal Ability");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sendIntent,"Share via"));
    }

    public void LoadMenu(View v)
    {
        finish();
    }
}
