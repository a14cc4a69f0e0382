/*
 * Shows the stored solution for one question, identified by the question id and topic passed in
 * the intent, beside the question text the intent also carries. onCreate logs an analytics event,
 * loads an ad and shrinks controls on small screens. It then reads the solution from the question
 * database and hides the next button on the last question. The click handlers share the question
 * and solution, bookmark them, open a scratchpad or jump to the next question.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Display_Solution extends Activity {

    private String questionId, topic, questionText, solutionText;
    private int buttonSizePx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_solutions);
        //Obtain firebase instance
        FirebaseAnalytics.getInstance(this).logEvent("Verbal_Solution", null);
        //Handle Ads
        AdView mAdView = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.bringToFront();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i){}
            public void onAdLoaded(){
                RelativeLayout content = findViewById(R.id.content);
                // The existing layout parameters are edited in place, so rules from the layout
                // file stay and the content is only pushed above the ad.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.ad);
                content.setLayoutParams(layoutParams);
            }
        });
        //Handling for small screen resolutions
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            float density = getResources().getDisplayMetrics().density;
            float screenWidthDp = AppUtils.getScreenWidthDp(this);
            // Below 335 dp of width, the five action buttons become 45 dp squares; on a density-2
            // screen buttonSizePx is 90.
            if(screenWidthDp < 335){
                buttonSizePx = (int) (45 * density);
                updateSize(findViewById(R.id.share));
                updateSize(findViewById(R.id.scratch));
                updateSize(findViewById(R.id.Next));
                updateSize(findViewById(R.id.formula));
                updateSize(findViewById(R.id.bookmark));
            }
            // Older versions also get a question area fixed at 120 dp tall.
            if (AppUtils.getAndroidVersion(this)<4.2) {
                ScrollView scrollView = findViewById(R.id.scroll_ques);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.height = (int)(120 * density);
                scrollView.setLayoutParams(layoutParams);
            }
        }
        //Handle loading of Question and solution upon receiving Question id and Topic
        Intent intent = getIntent();
        questionId = intent.getStringExtra("Question_id");
        topic = intent.getStringExtra("topic");
        DbHelper dbHelper= new DbHelper(this, "Verbal_Ability.db");
        dbHelper.openDatabase();
        Cursor cursor = dbHelper.getQuestion(questionId, topic);
        // The question text comes from the intent, not the database; only the solution is read
        // from the cursor.
        questionText = intent.getStringExtra("Question");
        solutionText = AppUtils.getColumnValue(cursor, "Solution");
        cursor.close();
        TextView textView = findViewById(R.id.Question);
        textView.setText(questionText);
        textView = findViewById(R.id.Solution);
        textView.setText(solutionText);
        ImageButton next = findViewById(R.id.Next);
        // The helper is still open at this point and is closed only after the last-question check.
        if(dbHelper.isLastQuestion(questionId, topic))
        {
            next.setVisibility(View.INVISIBLE);
        }
        dbHelper.close();
    }

    public void rateus(View v)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.garlelio.verbal.ability"));
        startActivity(intent);
    }

    public void MoreApps(View v)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
        startActivity(intent);
    }

    public void shareIt(View v)
    {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareText = questionText+"\n\nSolution:\n\n"+solutionText;
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pocket Verbal Ability");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sendIntent,"Share via"));
    }

    public void LoadNextQues(View v)
    {
        // Ids are numeric text, so "12" becomes "13". The id is sent under Ques_id and the topic
        // under Topic. CLEAR_TOP means a QuestionsActivity already in the task is reused after the
        // activities above it are cleared.
        String nextId = Integer.toString(Integer.parseInt(questionId)+1);
        finish();
        Intent i = new Intent(this, QuestionsActivity.class);
        i.putExtra("Topic", topic);
        i.putExtra("Ques_id", nextId);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void Bookmark(View v)
    {
        DbHelper dbhelper = new DbHelper(this, "User_Data.db");
        String message;
        dbhelper.ensureDatabase();
        dbhelper.openDatabase();
        // Checking first keeps the same question and topic from being bookmarked twice.
        if(dbhelper.isBookmarked(questionId, topic)){
            message="Bookmark exists";
        }else {
            dbhelper.addBookmark(questionId, topic);
            message = "Bookmark added";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        dbhelper.close();
    }

    public void Scratchpad(View v)
    {
        Intent i= new Intent(this, ScratchActivity.class);
        i.putExtra("Question", questionText);
        // ScratchActivity is told it was opened from the questions flow and receives the question
        // text and topic.
        i.putExtra("Calling Activity", "Questions");
        i.putExtra("topic", topic);
        startActivity(i);
    }

    public void updateSize(View view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width and height both take buttonSizePx, which is 0 unless the small-screen branch in
        // onCreate set it first.
        params.width = params.height=buttonSizePx;
        view.setLayoutParams(params);
    }
}
