/*
 * Scratch pad screen: places a drawing view under the question text passed in the "Question"
 * extra. The clear button finds that view again by its "Scratch" tag.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScratchActivity extends Activity {

    DrawView drawView;

    /**
     * Relies on the tag set in onCreate to find the drawing view.
     */
    public void ClearAll(View v) {
        LinearLayout layout = findViewById(R.id.drawview);
        DrawView view = layout.findViewWithTag("Scratch");
        view.clear();
    }

    public void LoadMenu(View v) {
        Intent intent = new Intent(ScratchActivity.this, MenuActivity.class);
        // If MenuActivity is already in the task, the activities above it are finished instead of
        // a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_scratch);
        LinearLayout linear = findViewById(R.id.drawview);
        drawView = new DrawView(this);
        drawView.setTag("Scratch");
        linear.addView(drawView);

        Intent intent = getIntent();
        String ques = intent.getStringExtra("Question");
        TextView question = findViewById(R.id.Question);
        question.setText(ques);
    }
}
