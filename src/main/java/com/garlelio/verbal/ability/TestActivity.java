/*
 * Runs a timed multiple-choice test, or a review of one already taken, over one topic's questions
 * read from the "Verbal_Ability.db" database. onCreate loads the topic's question count, sizes the
 * per-question arrays to it and sets up the decryption cipher. In Test mode it starts a 30-minute
 * countdown; in Review mode it takes the earlier choices from the intent. It then calls
 * showQuestion, which every navigation path uses: next, previous, the Go-to grid and horizontal
 * swipes, each first adding the time spent on the current question. Choices are kept as the
 * letters A to D, and submitTest scores them and passes the results to ScoreActivity.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TestActivity extends Activity {
    final Context context = this;
    /**
     * Replaced with a new CountDownTimer on each startTimer call; onPause cancels it and onResume
     * starts a new one.
     */
    CountDownTimer timer;
    private Button optionOneButton;
    private Button optionTwoButton;
    private Button optionThreeButton;
    private Button optionFourButton;
    private GestureDetector gestureDetector;
    private TextView optionTwoText;
    private TextView optionThreeText;
    private TextView optionFourText;
    private int buttonSize;
    private String topic;
    private String mode;
    private String question;
    private int timeLimitMinutes;
    /**
     * Holds 40 only until loadQuestionCount replaces it with the topic's count.
     */
    private int questionCount = 40;
    /**
     * One-based question number; every per-question array is indexed with currentQuestion-1.
     */
    private int currentQuestion = 1;
    private InterstitialAd interstitialAd;
    /**
     * Full test length in milliseconds, set only in Test mode; submitTest subtracts the time left
     * to get the time taken.
     */
    private long totalTimeMillis;
    /**
     * Updated on every timer tick and set to 0 on time-up. onPause and onResume read it to decide
     * whether to stop and restart the countdown.
     */
    private long remainingMillis;
    /**
     * Moment the current question was shown, reset by showQuestion; navigation adds the time since
     * then to timeSpent.
     */
    private long questionStartTime;
    /**
     * Allocated in onCreate after loadQuestionCount replaces the initial questionCount of 40 with
     * the topic's count.
     */
    private int[] timeArray, questionFlags;
    /**
     * onCreate sizes these four to the topic's count as well. In Review mode, answered and
     * selected are replaced by the arrays passed in the intent.
     */
    private boolean[] answered = new boolean[questionCount];
    private long[] timeSpent = new long[questionCount];
    private String[] selected = new String[questionCount];
    private String[] answers = new String[questionCount];
    private TextView optionOneText;
    /**
     * Static and shared by decrypt; onCreate sets it up in decrypt mode before the first
     * showQuestion call reads a question.
     */
    private static Cipher cipher;
    private static String keyText = "REPLACE_WITH_KEY";
    private static SecretKey secretKey;

    // Questions are stored AES-encrypted and Base64-encoded in the database
    private static String decrypt(String encrypted) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        // Turns the stored text into UTF-8 bytes, Base64-decodes them, decrypts them in one
        // doFinal call, then builds a String from the result with the platform default charset.
        return new String(cipher.doFinal(Base64.decode(encrypted.getBytes("UTF-8"), Base64.DEFAULT)));
    }

    private static SecretKey createSecretKey() {
        // Uses the platform default charset bytes of keyText as the raw key; Cipher.init later
        // accepts only lengths valid for AES (16, 24 or 32 bytes).
        return new SecretKeySpec(keyText.getBytes(), "AES");
    }


    /**
     * Opens a title-less dialog with a grid of the labels "1" to questionCount, so the user can
     * jump to any question.
     */
    public void GoTo(View v) {
        final Dialog dialog= new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_goto);
        GridView gridview = dialog.findViewById(R.id.goto_grid);
        String [] numbers=new String[questionCount];
        for (int i=0;i<numbers.length;i++) {
            numbers[i] = Integer.toString(i + 1);
        }
        ArrayAdapter<String > adapter= new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,numbers);
        gridview.setAdapter(adapter);
        dialog.show();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Reads the label of the tapped cell rather than its position; with this adapter,
                // position p shows label p+1, so tapping "7" opens question 7.
                String qn=(String) ((TextView)v).getText();
                dialog.dismiss();
                timeSpent[currentQuestion-1]+=System.currentTimeMillis()-questionStartTime;
                showQuestion(Integer.parseInt(qn));
            }
        });
    }

    public void LoadMenu(View v){
        finish();
    }

    public void LoadNextQues(View v) {
        // Time on the current question must be added here, before showQuestion, because
        // showQuestion resets questionStartTime. The same applies to the previous-question
        // handler and the Go-to grid.
        timeSpent[currentQuestion-1]+=System.currentTimeMillis()-questionStartTime;
        showQuestion(currentQuestion+1);
    }

    /**
     * Has no lower-bound check of its own: the Previous button is disabled on question 1, and the
     * swipe listener checks currentQuestion > 1 before calling.
     */
    public void LoadPrevQues(View v) {
        timeSpent[currentQuestion-1]+=System.currentTimeMillis()-questionStartTime;
        showQuestion(currentQuestion-1);
    }

    /**
     * Asks for confirmation before scoring; "No" only closes the dialog.
     */
    public void Scores(View v) {
        new AlertDialog.Builder(this)
                .setMessage("Do you want to finish the test?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitTest();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Passes the current decrypted question text and the topic to the scratchpad screen.
     */
    public void Scratchpad(View v){
        Intent intent = new Intent(this, ScratchActivity.class);
        intent.putExtra("Question",question);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }

    /**
     * Opens its own helper and closes it as soon as the count is read; topic must be set first
     * because the query is keyed on it.
     */
    public void loadQuestionCount() {
        DbHelper db = new DbHelper(this, "Verbal_Ability.db");
        db.ensureDatabase();
        db.openDatabase();
        // onCreate calls this before it allocates the per-question arrays, which take this count.
        questionCount = db.getQuestionCount(topic);
        db.close();
    }


    public void showQuestion(int qn) {

        this.currentQuestion = qn;
        // Starts the time count for the new question; callers must add the old question's time
        // before calling, as the comment at LoadNextQues explains.
        questionStartTime = System.currentTimeMillis();
        TextView questionNo= findViewById(R.id.ques_no);
        // Counter in the form "current/total", for example "3/25".
        questionNo.setText(Integer.toString(currentQuestion) + "/" + Integer.toString(questionCount));
        ImageButton prev_btn = findViewById(R.id.Previous);
        if (currentQuestion == 1) {
            prev_btn.setImageResource(R.drawable.previous);
            prev_btn.setEnabled(false);
        } else {
            prev_btn.setEnabled(true);
            prev_btn.setImageResource(R.drawable.ic_prev);
        }
        // Opens a fresh database helper for each question and closes it again once the row has
        // been read.
        DbHelper db = new DbHelper(this, "Verbal_Ability.db");
        db.ensureDatabase();
        db.openDatabase();
        Cursor crs = db.getQuestion(Integer.toString(currentQuestion), topic);
        try {
            // If decryption throws, the trace is printed and question keeps its earlier value.
            question  = decrypt(AppUtils.getColumnValue(crs, "Question"));
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String option_1 = AppUtils.getColumnValue(crs, "Option_1");
        String option_2 = AppUtils.getColumnValue(crs, "Option_2");
        String option_3 = AppUtils.getColumnValue(crs, "Option_3");
        String option_4 = AppUtils.getColumnValue(crs, "Option_4");
        // The correct letter is stored only for questions that have been shown, for the Review
        // colours and for scoring in submitTest.
        answers[currentQuestion-1] = AppUtils.getColumnValue(crs, "Answer");
        crs.close();
        db.close();
        ImageButton next_btn = findViewById(R.id.Next);
        // Next is disabled on the last question, which is also the upper bound for LoadNextQues.
        if (currentQuestion == questionCount) {
            next_btn.setEnabled(false);
            next_btn.setImageResource(R.drawable.next);
        } else {
            next_btn.setEnabled(true);
            next_btn.setImageResource(R.drawable.ic_next);
        }
        TextView question_view = findViewById(R.id.Question);
        // Questions for "Practice Test I" are shown as plain text; every other topic is parsed as
        // HTML.
        if (topic.equals("Practice Test I")) question_view.setText(question);
        else question_view.setText(Html.fromHtml(question));
        optionOneText.setText(option_1);
        optionTwoText.setText(option_2);
        optionThreeText.setText(option_3);
        optionFourText.setText(option_4);
        // The buttons are looked up here; resetButtonColors and checkAnswer use these fields, and
        // the showQuestion call at the end of onCreate sets them before any tap can arrive.
        optionOneButton = findViewById(R.id.option1);
        optionTwoButton = findViewById(R.id.option2);
        optionThreeButton = findViewById(R.id.option3);
        optionFourButton = findViewById(R.id.option4);
        // In Test mode the earlier choice, if any, is shown in yellow.
        if (mode.equals("Test")) {
            resetButtonColors();
            if (answered[currentQuestion-1]) {
                if (selected[currentQuestion-1].equals("A")) {
                    optionOneButton.setBackgroundResource(R.color.yellow);
                }
                if (selected[currentQuestion-1].equals("B")) {
                    optionTwoButton.setBackgroundResource(R.color.yellow);
                }
                if (selected[currentQuestion-1].equals("C")) {
                    optionThreeButton.setBackgroundResource(R.color.yellow);
                }
                if (selected[currentQuestion-1].equals("D")) {
                    optionFourButton.setBackgroundResource(R.color.yellow);
                }
            }

        } else if (mode.equals("Review")) {
            resetButtonColors();
            if (answers[currentQuestion-1].equals("A")) {
                optionOneButton.setBackgroundResource(R.color.green);
            } else if (answers[currentQuestion-1].equals("B")) {
                optionTwoButton.setBackgroundResource(R.color.green);
            } else if (answers[currentQuestion-1].equals("C")) {
                optionThreeButton.setBackgroundResource(R.color.green);
            } else if (answers[currentQuestion-1].equals("D")) {
                optionFourButton.setBackgroundResource(R.color.green);
            }
            if (answered[currentQuestion-1]){
                if (!selected[currentQuestion-1].equals(answers[currentQuestion-1])) {
                    if (selected[currentQuestion-1].equals("A")) {
                        optionOneButton.setBackgroundResource(R.color.red);
                    } else if (selected[currentQuestion-1].equals("B")) {
                        optionTwoButton.setBackgroundResource(R.color.red);
                    } else if (selected[currentQuestion-1].equals("C")) {
                        optionThreeButton.setBackgroundResource(R.color.red);
                    } else if (selected[currentQuestion-1].equals("D")) {
                        optionFourButton.setBackgroundResource(R.color.red);
                    }
                }
            }
        }
    }

    /**
     * Counts down from millis in one-second ticks, showing minutes and seconds; on finish it shows
     * "Time up!" and submits the test.
     */
    public void startTimer(long millis) {
        final TextView timeView = findViewById(R.id.time);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onFinish() {
                timeView.setText("Time up!");
                // Zero makes onPause skip the cancel and onResume skip the restart.
                remainingMillis=0;
                submitTest();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms left gives 2 minutes and sec 5, shown as "2:05".
                long sec = (millisUntilFinished / 1000) % 60;
                timeView.setText((millisUntilFinished / (60 * 1000) + (sec < 10 ? ":0" : ":")
                        + sec));
                remainingMillis = millisUntilFinished;
            }
        }.start();
    }

    public void submitTest() {
        // Any mode other than "Test" keeps onResume from restarting the timer while the activity
        // closes.
        mode = "Score";
        timer.cancel();
        TextView timeView = findViewById(R.id.time);
        timeView.setVisibility(View.INVISIBLE);
        // Adds the time on the question still open at submit, which no navigation call has counted
        // yet.
        timeSpent[currentQuestion-1]+=System.currentTimeMillis()-questionStartTime;
        int unattempted = 0, correct = 0, wrong = 0;
        // Flag 0 means unattempted (no choice stored), 1 means correct, 2 means wrong. A question
        // never opened has both selected and answers null, so it counts as unattempted.
        for (int i = 0; i < questionCount; i++) {
            // Whole seconds, truncated: 4500 ms becomes 4.
            timeArray[i] = (int) (timeSpent[i] / 1000);
            if (selected[i] == null) {
                unattempted++;
                questionFlags[i] = 0;
            } else if (selected[i].equals(answers[i])) {
                correct++;
                questionFlags[i] = 1;
            } else {
                wrong++;
                questionFlags[i] = 2;
            }
        }
        // Counts are passed in the order unattempted, correct, wrong.
        float [] values={unattempted,correct,wrong};
        // Elapsed time plus one second: with 1800000 total and 1234000 left, 566000 + 1000 =
        // 567000 ms, shown as "9:27".
        long total_time = totalTimeMillis - remainingMillis;
        total_time+=1000;
        String time_taken;
        long sec = (total_time / 1000) % 60;
        time_taken= ((total_time / (60 * 1000)) + (sec < 10 ? ":0" : ":")
                + sec);
        Intent intent = new Intent(this, ScoreActivity.class);
        intent.putExtra("topic",topic);
        intent.putExtra("time_array", timeArray);
        intent.putExtra("selected", selected);
        intent.putExtra("answered", answered);
        intent.putExtra("time", time_taken);
        intent.putExtra("flags", questionFlags);
        intent.putExtra("values", values);
        intent.putExtra("number", questionCount);
        // The test activity finishes after starting the score screen, so Back does not return to
        // the finished test.
        startActivity(intent);
        finish();
    }


    /**
     * Sets all four option buttons to the turqoise colour before one of them is highlighted.
     */
    public void resetButtonColors() {
        optionOneButton.setBackgroundResource(R.color.turqoise);
        optionTwoButton.setBackgroundResource(R.color.turqoise);
        optionThreeButton.setBackgroundResource(R.color.turqoise);
        optionFourButton.setBackgroundResource(R.color.turqoise);
    }

    /**
     * Called from the option text views (option_1 to option_4). It marks the question answered,
     * stores the letter A to D and turns the matching button yellow. A new tap replaces the
     * earlier choice, but nothing clears it. Review mode makes these views non-clickable.
     */
    public void checkAnswer(View v) {
        answered[currentQuestion-1]=true;
        resetButtonColors();
        switch (v.getId()) {
            case R.id.option_1:
                selected[currentQuestion-1] = "A";
                optionOneButton.setBackgroundResource(R.color.yellow);
                break;
            case R.id.option_2:
                selected[currentQuestion-1] = "B";
                optionTwoButton.setBackgroundResource(R.color.yellow);
                break;
            case R.id.option_3:
                selected[currentQuestion-1] = "C";
                optionThreeButton.setBackgroundResource(R.color.yellow);
                break;
            case R.id.option_4:
                selected[currentQuestion-1] = "D";
                optionFourButton.setBackgroundResource(R.color.yellow);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        super.dispatchTouchEvent(e);
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onBackPressed() {
        if (mode.equals("Test")) {
            new AlertDialog.Builder(this)
                    .setMessage("Do you want to exit the test?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);
        RelativeLayout layout = findViewById(R.id.content);
        gestureDetector = new GestureDetector(this, new SwipeListener());
        // The content layout consumes every touch and passes it to the swipe detector.
        layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        FirebaseAnalytics.getInstance(this).logEvent("VerbalTest", null);
        AdView adView= this.findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.bringToFront();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLoaded() {
                RelativeLayout layout = findViewById(R.id.content);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.ad);
                layout.setLayoutParams(layoutParams);
            }
        });
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_id));
        interstitialAd.loadAd(adRequest);
        // Layout tweaks apply only to normal-size screens: under 4.2 inches the question area is
        // limited to 120 dp, and under 335 dp of width the five toolbar buttons shrink to 45 dp.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            final float scale = getResources().getDisplayMetrics().density;
            if (AppUtils.getScreenSizeInches(this) < 4.2) {
                ScrollView sv = findViewById(R.id.scroll_ques);
                RelativeLayout.LayoutParams rel_Params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                // dp converted to pixels: at density 2.0 this is 240 px.
                rel_Params.height = (int) (120 * scale);
                sv.setLayoutParams(rel_Params);
            }
            if (AppUtils.getScreenWidthDp(this) < 335) {
                buttonSize = (int) (45 * scale);
                updateSize(findViewById(R.id.Previous));
                updateSize(findViewById(R.id.go_to));
                updateSize(findViewById(R.id.Next));
                updateSize(findViewById(R.id.scratch));
                updateSize(findViewById(R.id.stop));
            }
        }

        // Static key and cipher are set up here, ahead of the first decrypt call in showQuestion.
        secretKey = createSecretKey();
        cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        topic = intent.getStringExtra("Topic");
        mode = intent.getStringExtra("Activity");
        timeLimitMinutes =30;
        // Replaces the default 40 with the topic's count; the arrays allocated next take this
        // size.
        loadQuestionCount();
        timeArray = new int[questionCount];
        questionFlags = new int[questionCount];
        answered = new boolean[questionCount];
        timeSpent = new long[questionCount];
        selected = new String[questionCount];
        answers = new String[questionCount];

        optionOneText = findViewById(R.id.option_1);
        optionTwoText = findViewById(R.id.option_2);
        optionThreeText= findViewById(R.id.option_3);
        optionFourText= findViewById(R.id.option_4);
        // Review replaces selected and answered with the arrays sent in the intent and hides the
        // timer and the stop button; no countdown is started.
        if (mode.equals("Review")) {
            selected = intent.getStringArrayExtra("Selected");
            answered = intent.getBooleanArrayExtra("Answered");
            // Review opens at the question number sent as "qn", or at 1 if none was sent.
            currentQuestion = intent.getIntExtra("qn", 1);
            TextView timerView = findViewById(R.id.time);
            timerView.setVisibility(View.INVISIBLE);
            ImageButton timerStop = findViewById(R.id.stop);
            timerStop.setVisibility(View.INVISIBLE);
            optionOneText.setClickable(false);
            optionTwoText.setClickable(false);
            optionThreeText.setClickable(false);
            optionFourText.setClickable(false);
        } else {
            // 30 × 60 × 1000 = 1800000 ms.
            totalTimeMillis=timeLimitMinutes*60*1000;
            startTimer(totalTimeMillis);
            for(int i=0;i<questionCount;i++){
                timeSpent[i]=0;
            }
        }
        showQuestion(currentQuestion);
    }

    @Override
    public void onPause() {
        if (remainingMillis > 0) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mode.equals("Test")) {
            if (remainingMillis > 0) {
                startTimer(remainingMillis);
            }
        }
        super.onResume();
    }

    /**
     * Makes the view a square of buttonSize pixels.
     */
    public void updateSize(View v){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width=buttonSize;
        params.height=buttonSize;
        v.setLayoutParams(params);
    }

    /**
     * Turns horizontal flings into navigation: vertical drift under 100 px, horizontal speed of at
     * least 100 px/s and a distance of at least 150 px. Swiping right goes back and swiping left
     * goes forward, within the test's range. For example, going from x=300 to x=100 gives deltaX =
     * -200, which opens the next question.
     */
    class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float deltaX = e2.getX() - e1.getX();
            float deltaY = e1.getY() - e2.getY();
            if (Math.abs(deltaY) < 100 && Math.abs(velocityX) >= 100 && Math.abs(deltaX) >= 150) {
                if (deltaX > 0) {
                    if (currentQuestion > 1) {
                        LoadPrevQues(null);
                    }
                } else {
                    if (currentQuestion < questionCount) {
                        LoadNextQues(null);
                    }
                }
                // The fling is reported as handled whenever it meets the thresholds, even at the
                // first or last question where no move happens.
                return true;
            }
            return false;
        }

    }
}
