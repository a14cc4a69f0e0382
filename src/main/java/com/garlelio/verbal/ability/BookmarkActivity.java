/*
 * Steps through the user's bookmarked questions one at a time. onCreate builds the shared AES
 * cipher from a fixed key and keeps a cursor over the bookmark table. loadQuestion reads the topic
 * and question id at the cursor, fetches that question from the question database, decrypts its
 * text and fills the four options. currentQuesNo is a one-based counter kept one ahead of the
 * cursor position, and the buttons, swipes and bookmark removal move both together. checkAnswer
 * colours the chosen option and, when it is wrong, reveals the correct one after a delay posted on
 * the handler.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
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

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class BookmarkActivity extends Activity {

	/**
	 * Cursor over all bookmarks, opened in onCreate and replaced after each removal. Its position
	 * is kept at currentQuesNo minus one, and onDestroy closes it.
	 */
	private Cursor cursor;
	/**
	 * These are static so that decrypt can use them without an instance. onCreate sets both before
	 * any question is loaded.
	 */
	private static Cipher cipher;
	private static SecretKey aesKey;
	/**
	 * currentQuesNo is held as text and parsed each time the counter moves. quesId and topic
	 * identify the shown question, and correctOption and selectedOption hold the letters A to D.
	 */
	private String currentQuesNo = "1", quesId, topic, correctOption, questionText, selectedOption;
	private static String aesKeyText = "REPLACE_WITH_KEY", verbalDbName = "Verbal_Ability.db", userDbName = "User_Data.db";
	private int totalQuestions;
	private GestureDetector gestureDetector;
	private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Versions below 4.2 get a separate question layout. Both layouts must contain the same
        // view ids, since the rest of the class looks views up by id.
        if (AppUtils.getAndroidVersion(this)<4.2)
            setContentView(R.layout.activity_ques_normal);
        else
            setContentView(R.layout.activity_questions);

        RelativeLayout content = findViewById(R.id.content);
        gestureDetector = new GestureDetector(this, new SwipeListener());
        content.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                return true;
            }
        });
        //remove unwanted options
        findViewById(R.id.soln).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(R.id.go_to)).setImageResource(R.drawable.ic_sidebar_share);
        ((ImageButton) findViewById(R.id.bm)).setImageResource(R.drawable.ic_sidebar_bm_del);
        AdView mAdView = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.bringToFront();
        // Ad load failures are ignored. onAdLoaded() lays the content out above the ad view, at
        // wrap-content width and full height.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i){}
            public void onAdLoaded(){
                RelativeLayout content = findViewById(R.id.content);
                // Fresh parameters replace any rules the content had in the layout file, keeping
                // only the rule to sit above the ad.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.ad);
                content.setLayoutParams(layoutParams);
            }
        });
        /************To decrypt Questions************/
        // generate AES secret key from the key string
        try {
            aesKey = createAesKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        // get the cipher algorithm for AES
        cipher = null;
        try {
            // ECB with PKCS5 padding must match how the stored question text was encrypted,
            // because decrypt only reverses it.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        // specify the decryption mode
        try {
            // Decryption mode is set once here. doFinal returns the cipher to this state after
            // each call, so the same cipher serves every question.
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        /******************************************/
        DbHelper dbh= new DbHelper(this, userDbName);
        dbh.ensureDatabase();
        dbh.openDatabase();
        totalQuestions = dbh.getRowCount("Bookmarks");
        cursor = dbh.getBookmarks();
        // moveToFirst is false on an empty table. In that case nothing is loaded, the question
        // fields stay null and checkAnswer returns early.
        boolean exists = cursor.moveToFirst();
        dbh.close();
        if(exists)
            loadQuestion();
        else {
            Toast.makeText(this, "No Bookmarks", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The event goes to the views first and then to the gesture detector. A fling anywhere on
        // screen can therefore turn the page while buttons still receive their taps, and the
        // detector's result becomes the return value.
        super.dispatchTouchEvent(e);
        return gestureDetector.onTouchEvent(e);
    }

    class SwipeListener extends SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float xDiff = e2.getX() - e1.getX();
            float yDiff = e1.getY() - e2.getY();

            // A fling counts as horizontal only if vertical drift stays under 100 px, horizontal
            // speed is at least 100 px per second and horizontal travel is at least 150 px. For
            // example, moving from x=400 to x=200 with y changing by 30 gives xDiff -200, a left
            // swipe. That loads the next bookmark unless the counter already equals
            // totalQuestions.
            if (Math.abs(yDiff) < 100 && Math.abs(velocityX) >= 100 && Math.abs(xDiff) >= 150) {

                if (xDiff > 0) {
                    //Swipe Right
                    if(Integer.parseInt(currentQuesNo) > 1)
                        LoadPrevQues(null);
                } else {
                    //Swipe Left
                    if(Integer.parseInt(currentQuesNo) < totalQuestions)
                        LoadNextQues(null);
                }
                return true;
            }
            return false;
        }
    }

    /**************To decrypt Questions**************/
    // ECB mode does not use IV.
    // decryption
    private static String decrypt(String message)
            throws UnsupportedEncodingException, BadPaddingException,
            IllegalBlockSizeException {

        // The stored text is Base64. It is read as UTF-8 bytes, decoded to cipher text, decrypted,
        // and turned back into a String with the platform default charset. This depends on cipher
        // having been set up in onCreate.
        final byte[] bytes = message.getBytes("UTF-8");
        final byte[] decrypted = cipher.doFinal(Base64.decode(bytes,
                Base64.DEFAULT));

        return new String(decrypted);
    }

    private static SecretKey createAesKey() throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        return new SecretKeySpec(aesKeyText.getBytes(), "AES");
    }

    public void loadQuestion(){
        ImageButton previous = findViewById(R.id.Previous);
        // On the first bookmark the previous button is greyed out and disabled, so the counter
        // cannot drop below 1.
        if(currentQuesNo.equals("1")){
            previous.setImageResource(R.drawable.previous);
            previous.setEnabled(false);
        }else{
            previous.setEnabled(true);
            previous.setImageResource(R.drawable.ic_prev);
        }
        ((TextView) findViewById(R.id.ques_no)).setText(currentQuesNo+"/"+totalQuestions);

        //load question details from bookmark DB
        topic = AppUtils.getColumnValue(cursor, "Topic");
        // The bookmark row stores only the topic and the id; everything else comes from the
        // question database.
        quesId = AppUtils.getColumnValue(cursor, "Ques_id");

        //load question details from verbal ability DB
        DbHelper dbh= new DbHelper(this, verbalDbName);
        dbh.ensureDatabase();
        dbh.openDatabase();
        Cursor vcursor = dbh.getQuestion(quesId, topic);
        // quesId is overwritten with the id as the question database returns it, and Bookmark
        // later removes that value.
        quesId = AppUtils.getColumnValue(vcursor, "Ques_id");
        try {
            // If decryption throws, the error is only logged and questionText keeps the previous
            // question's text, or stays null on the first load.
            questionText = decrypt(AppUtils.getColumnValue(vcursor, "Question"));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String option1 = AppUtils.getColumnValue(vcursor, "Option_1"),
                option2 = AppUtils.getColumnValue(vcursor, "Option_2"),
                option3 = AppUtils.getColumnValue(vcursor, "Option_3"),
                option4 = AppUtils.getColumnValue(vcursor, "Option_4");
        correctOption = AppUtils.getColumnValue(vcursor, "Answer");
        vcursor.close();

        ImageButton next = findViewById(R.id.Next);

        // The comparison is done on text, so the next button disables when the counter reads
        // exactly totalQuestions, for example "5" with 5 bookmarks.
        if (currentQuesNo.equals(Integer.toString(totalQuestions))){
            next.setEnabled(false);
            next.setImageResource(R.drawable.next);
        }else{
            next.setEnabled(true);
            next.setImageResource(R.drawable.ic_next);
        }

        dbh.close();
        TextView questionView = findViewById(R.id.Question);
        // Only these three topics are rendered through Html.fromHtml. Text for any other topic is
        // shown as is, tags included.
        if(topic.equals("Sentence Correction")||topic.equals("Idioms & Phrases")||topic.equals("Synonyms"))
        {
            //text-formatting of Html
            questionView.setText(Html.fromHtml(questionText));
        }
        else{
            questionView.setText(questionText);
        }
        TextView option_1 = findViewById(R.id.option_1);
        TextView option_2 = findViewById(R.id.option_2);
        TextView option_3 = findViewById(R.id.option_3);
        TextView option_4 = findViewById(R.id.option_4);
        if(topic.equals("Idioms & Phrases"))
        {
            ScrollView scrollView = findViewById(R.id.scroll_ques);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.ques_ht_idioms);
            scrollView.setLayoutParams(layoutParams);

            int option_heightp = getResources().getDimensionPixelSize(R.dimen.option_ht_idioms);
            // getDimension returns pixels, so dividing by density gives a dp figure that is then
            // applied as sp. For example, 36 px at density 2 becomes 18 sp.
            float option_sizep = getResources().getDimension(R.dimen.option_size_idioms) / getResources().getDisplayMetrics().density;
            // All four options share one LayoutParams object taken from option_1, so they all get
            // the same height.
            ViewGroup.LayoutParams params = option_1.getLayoutParams();
            params.height = option_heightp;
            option_1.setLayoutParams(params);
            option_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,option_sizep);
            option_2.setLayoutParams(params);
            option_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,option_sizep);
            option_3.setLayoutParams(params);
            option_3.setTextSize(TypedValue.COMPLEX_UNIT_SP,option_sizep);
            option_4.setLayoutParams(params);
            option_4.setTextSize(TypedValue.COMPLEX_UNIT_SP, option_sizep);
        }
        // Options become clickable again because checkAnswer disabled the ones not chosen, and its
        // pending reveal of the previous answer is dropped.
        handler.removeCallbacksAndMessages(null);
        option_1.setText(option1);
        option_1.setClickable(true);
        option_2.setText(option2);
        option_2.setClickable(true);
        option_3.setText(option3);
        option_3.setClickable(true);
        option_4.setText(option4);
        option_4.setClickable(true);
        findViewById(R.id.option1).setBackgroundResource(R.color.turqoise);
        findViewById(R.id.option2).setBackgroundResource(R.color.turqoise);
        findViewById(R.id.option3).setBackgroundResource(R.color.turqoise);
        findViewById(R.id.option4).setBackgroundResource(R.color.turqoise);
    }

    /**
     * Called when an option is tapped. Disabling the other three options makes the first choice
     * final until loadQuestion re-enables them.
     */
    public void checkAnswer(View v){
        // With no bookmark loaded there is no answer to check.
        if (correctOption == null) return;
        TextView option_1 = findViewById(R.id.option_1);
        TextView option_2 = findViewById(R.id.option_2);
        TextView option_3 = findViewById(R.id.option_3);
        TextView option_4 = findViewById(R.id.option_4);
        View opt;

        // Each option text view maps to its container, which receives the colour, and to its
        // answer letter.
        switch(v.getId()){
            case R.id.option_1:
                opt = findViewById(R.id.option1);
                selectedOption = "A";
                option_2.setClickable(false);
                option_3.setClickable(false);
                option_4.setClickable(false);
                break;
            case R.id.option_2:
                opt = findViewById(R.id.option2);
                selectedOption = "B";
                option_1.setClickable(false);
                option_3.setClickable(false);
                option_4.setClickable(false);
                break;
            case R.id.option_3:
                opt = findViewById(R.id.option3);
                selectedOption = "C";
                option_1.setClickable(false);
                option_2.setClickable(false);
                option_4.setClickable(false);
                break;
            case R.id.option_4:
                opt = findViewById(R.id.option4);
                selectedOption = "D";
                option_1.setClickable(false);
                option_2.setClickable(false);
                option_3.setClickable(false);
                break;
            default:
                opt = v;
                break;
        }
        if(selectedOption.equals(correctOption)){
            opt.setBackgroundResource(R.color.green);
        } else {
            opt.setBackgroundResource(R.color.red);
            // The correct option turns green half a second after the wrong one turns red. The
            // runnable reads correctOption only when it runs, which is why loadQuestion cancels it
            // before showing another bookmark.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (correctOption.equals("A")) {
                        findViewById(R.id.option1).setBackgroundResource(R.color.green);
                    }
                    if (correctOption.equals("B")) {
                        findViewById(R.id.option2).setBackgroundResource(R.color.green);
                    }
                    if (correctOption.equals("C")) {
                        findViewById(R.id.option3).setBackgroundResource(R.color.green);
                    }
                    if (correctOption.equals("D")) {
                        findViewById(R.id.option4).setBackgroundResource(R.color.green);
                    }
                }
            }, 500);
        }
    }

    /**
     * Removes the bookmark for the question currently shown, matched by quesId and topic, then
     * shows the bookmark that takes its place, or the new last one; with none left the screen
     * closes.
     */
    public void Bookmark(View v)
    {
        DbHelper dbhelper = new DbHelper(this, userDbName);
        dbhelper.ensureDatabase();
        dbhelper.openDatabase();
        dbhelper.removeBookmark(quesId, topic);
        totalQuestions = dbhelper.getRowCount("Bookmarks");
        // The old cursor is closed and replaced by a fresh query taken after the delete.
        cursor.close();
        cursor = dbhelper.getBookmarks();
        Toast.makeText(this, "Bookmark removed", Toast.LENGTH_SHORT).show();
        dbhelper.close();
        // Removing the third of five bookmarks leaves four, and min(3, 4) - 1 = 2 moves to the
        // bookmark that followed, shown as 3/4. Removing the last of three gives min(3, 2) - 1 =
        // 1, shown as 2/2. Removing the only bookmark gives -1, so moveToPosition fails and the
        // screen closes.
        if (cursor.moveToPosition(Math.min(Integer.parseInt(currentQuesNo), totalQuestions) - 1)) {
            currentQuesNo = Integer.toString(cursor.getPosition() + 1);
            loadQuestion();
        } else {
            finish();
        }
    }

    public void GoTo(View v)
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

    public void LoadNextQues(View v)
    {
		// The counter and the cursor move together to keep position equal to number minus one.
		// There is no bound check here; the disabled next button and the swipe test keep the
		// counter within totalQuestions.
		currentQuesNo = Integer.toString(Integer.parseInt(currentQuesNo)+1);
        cursor.moveToNext();
        loadQuestion();
    }

    public void LoadPrevQues(View v)
    {
		// Mirror of LoadNextQues. The disabled previous button on the first bookmark and the swipe
		// check stop the counter going below 1.
		currentQuesNo = Integer.toString(Integer.parseInt(currentQuesNo)-1);
        cursor.moveToPrevious();
        loadQuestion();
    }
}
