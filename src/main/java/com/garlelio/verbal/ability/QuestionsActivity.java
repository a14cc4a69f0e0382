/*
 * Shows one question of a topic at a time from the question database and decrypts its text with an
 * AES cipher held in static fields. The user picks an option, which turns green or red, and moves
 * between questions with buttons, a horizontal swipe or a numbered go-to grid; the user can also
 * bookmark a question or open its solution. onCreate reads the Topic and Ques_id extras, builds
 * the cipher, counts the topic's questions and then calls loadQuestion, which every navigation
 * path goes through. loadQuestion and checkAnswer share questionId, questionText and
 * correctAnswer, and onBackPressed stores the current questionId as the topic's progress.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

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

public class QuestionsActivity extends Activity {

	/**
	 * Its bytes, in the platform default charset, become the raw AES key, with no derivation step.
	 * AES accepts only 16, 24 or 32 byte keys, so text of another byte length makes cipher.init
	 * raise InvalidKeyException.
	 */
	private static String aesKeyText = "REPLACE_WITH_KEY";
	/**
	 * Both fields are static, so all instances share them. onCreate rebuilds them each time, and
	 * decrypt needs cipher to be initialised in decrypt mode first.
	 */
	private static SecretKey cipherKey;
	private static Cipher cipher;
	/**
	 * Holds the letter "A" to "D" of the option last tapped, which checkAnswer compares with
	 * correctAnswer.
	 */
	private String selectedOption;
	/**
	 * totalQuestions comes from getQuestionCount and bounds the go-to grid and swipe navigation.
	 * buttonSize is a pixel size that is set only on narrow screens.
	 */
	private int totalQuestions, buttonSize;
	private String topic;
	private DbHelper dbHelper;
	private String verbalDbName = "Verbal_Ability.db";
	private String userDbName = "User_Data.db";
	private String questionText;
	/**
	 * Kept as a decimal string and parsed for next/previous arithmetic; after each load it is
	 * replaced by the Ques_id value read from the database.
	 */
	private String questionId;
	private String correctAnswer;
    private GestureDetector gestureDetector;
	private AdRequest adRequest;
	/**
	 * Created with the activity on the main thread, so its delayed reveal runs on the UI thread;
	 * loadQuestion drops anything still pending.
	 */
	private final Handler handler = new Handler();

	private static SecretKey createSecretKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
		return new SecretKeySpec(aesKeyText.getBytes(), "AES");
	}

	/**
	 * Base64-decodes the UTF-8 bytes of the stored text, then runs the shared cipher's doFinal.
	 * doFinal returns the cipher to its initialised state, so the same instance decrypts question
	 * after question.
	 */
	private static String decrypt(String encrypted) throws UnsupportedEncodingException,
	BadPaddingException, IllegalBlockSizeException
	{
		return new String(cipher.doFinal(Base64.decode(encrypted
				.getBytes("UTF-8"), Base64.DEFAULT)));
	}

	/**
	 * Uses its own helper on the user database, separate from the question database in dbHelper.
	 * The database is ensured before it is opened, and the duplicate check keeps each (questionId,
	 * topic) pair from being added twice; the toast reports which case happened.
	 */
	public void Bookmark(View v) {

		DbHelper helper = new DbHelper(this, userDbName);
		String str;
		helper.ensureDatabase();
		helper.openDatabase();

		if (helper.isBookmarked(questionId, topic))
			str = "Bookmark exists";
		else {
			helper.addBookmark(questionId, topic);
			str = "Bookmark added";
		}
		Toast.makeText(QuestionsActivity.this, str,
				Toast.LENGTH_SHORT).show();
		helper.close();
	}

	/**
	 * The grid labels run from "1" to totalQuestions, and the tapped label's text is passed
	 * straight to loadQuestion as the id. For example, tapping the seventh cell (position 6) loads
	 * "7". The dialog is dismissed before the load.
	 */
	public void GoTo(View v) {
		final Dialog dialog = new Dialog(QuestionsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_goto);
		GridView grid = dialog.findViewById(R.id.goto_grid);
		String[] array = new String[totalQuestions];
		for (int i = 0; i < totalQuestions; i++) {
			array[i] = Integer.toString(i + 1);
		}

		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array));

		dialog.show();

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String number = (String) ((TextView) view).getText();
				dialog.dismiss();
				loadQuestion(number);
			}
		});
	}

	/**
	 * Only finishes; unlike onBackPressed, it saves no progress.
	 */
	public void LoadMenu(View v) {
		finish();
	}

	/**
	 * Adds one to the numeric id, e.g. "12" becomes "13", with no bound check here. loadQuestion
	 * disables Next on the last question, and the swipe listener checks totalQuestions before
	 * calling.
	 */
	public void LoadNextQues(View v) {
		questionId = Integer.toString(Integer.parseInt(questionId) + 1);
		loadQuestion(questionId);
	}

	/**
	 * Subtracts one, e.g. "5" becomes "4". Previous is disabled at "1" and the swipe listener
	 * checks for an id above 1.
	 */
	public void LoadPrevQues(View v) {
		questionId = Integer.toString(Integer.parseInt(questionId) - 1);
		loadQuestion(questionId);
	}

	/**
	 * Passes the already decrypted question text, the topic and the id; onCreate makes this button
	 * visible only for two topics.
	 */
	public void Solutions(View v) {
		Intent intent = new Intent(QuestionsActivity.this, Display_Solution.class);
		intent.putExtra("Question", questionText);
		intent.putExtra("topic", topic);
		intent.putExtra("Question_id", questionId);
		startActivity(intent);
	}

	/**
	 * Updates the navigation state first, then reads the question row, then checks isLastQuestion
	 * while the database is still open, and only then closes it and fills the views. Navigation,
	 * swipes and the go-to grid all end here.
	 */
	public void loadQuestion(String id) {
		Button option1btn = findViewById(R.id.option1);
		Button option2btn = findViewById(R.id.option2);
		Button option3btn = findViewById(R.id.option3);
		Button option4btn = findViewById(R.id.option4);

		questionId = id;

		ImageButton Previous = findViewById(R.id.Previous);
		// The Previous button is disabled and shows the other drawable only when the requested id
		// is exactly "1".
		if (questionId.equals("1")) {
			Previous.setImageResource(R.drawable.previous);
			Previous.setEnabled(false);
		} else {
            Previous.setEnabled(true);
			Previous.setImageResource(R.drawable.ic_prev);
        }
		TextView qNo = findViewById(R.id.ques_no);
		// Shows the requested id over the topic count, e.g. "3/40".
		qNo.setText(questionId + "/" + totalQuestions);

		dbHelper.openDatabase();
		Cursor cur = dbHelper.getQuestion(questionId, topic);
		// Overwrites the requested id with the value stored in the row, so later next/previous
		// steps start from the database's id.
		questionId = AppUtils.getColumnValue(cur,
				"Ques_id");
		// If decryption throws, the exception is printed and questionText keeps the previous
		// question's text.
		try {
			questionText = decrypt(AppUtils.getColumnValue(cur, "Question"));
		} catch (IllegalBlockSizeException | BadPaddingException
				| UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String option1 = AppUtils.getColumnValue(cur,
				"Option_1");
		String option2 = AppUtils.getColumnValue(cur,
				"Option_2");
		String option3 = AppUtils.getColumnValue(cur,
				"Option_3");
		String option4 = AppUtils.getColumnValue(cur,
				"Option_4");

		// A letter that checkAnswer compares with selectedOption.
		correctAnswer = AppUtils.getColumnValue(cur,
				"Answer");

		cur.close();

		final ImageButton Next = findViewById(R.id.Next);
		// Must run before dbHelper.close below, since it queries the open database.
		if (dbHelper.isLastQuestion(questionId, topic)) {
			Next.setEnabled(false);
			Next.setImageResource(R.drawable.next);
		} else {
			Next.setEnabled(true);
			Next.setImageResource(R.drawable.ic_next);
		}

		dbHelper.close();

		TextView ques = findViewById(R.id.Question);
		TextView opt1 = findViewById(R.id.option_1);
		TextView opt2 = findViewById(R.id.option_2);
		TextView opt3 = findViewById(R.id.option_3);
		TextView opt4 = findViewById(R.id.option_4);

		// Because topic is fixed for the activity, these enlarged sizes are applied on every load
		// and nothing reverts them.
		if (topic.equals("Idioms & Phrases")) {
			ScrollView idiomScroll = findViewById(R.id.scroll_ques);
			RelativeLayout.LayoutParams scrollParent = (RelativeLayout.LayoutParams) idiomScroll.getLayoutParams();
			scrollParent.height = getResources().getDimensionPixelSize(R.dimen.ques_ht_idioms);
			idiomScroll.setLayoutParams(scrollParent);

			int idiom_opt_ht = getResources().getDimensionPixelSize(R.dimen.option_ht_idioms);
			// Converts the pixel dimension back to a number passed as SP. For example, 32 px at
			// density 2 gives 16.
			final float sp = getResources().getDimension(R.dimen.option_size_idioms) / getResources().getDisplayMetrics().density;

			// All four options share this one params object, so they all get the same height.
			ViewGroup.LayoutParams parentParams = opt1.getLayoutParams();
			parentParams.height = idiom_opt_ht;

			opt1.setLayoutParams(parentParams);
			opt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			opt2.setLayoutParams(parentParams);
			opt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			opt3.setLayoutParams(parentParams);
			opt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			opt4.setLayoutParams(parentParams);
			opt4.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		}

		// For these four topics the question is parsed as HTML; for the others the text is shown
		// as is, so any tags would appear literally.
		if (topic.equals("Sentence Correction")
			|| topic.equals("Idioms & Phrases")
			|| topic.equals("Synonyms")
			|| topic.equals("Antonyms"))
			ques.setText(Html.fromHtml(questionText));
		else
			ques.setText(questionText);
		// All options become clickable again and their backgrounds reset, undoing what checkAnswer
		// changed, and its pending reveal of the previous answer is dropped.
		handler.removeCallbacksAndMessages(null);
		opt1.setText(option1);
		opt1.setClickable(true);
		opt2.setText(option2);
		opt2.setClickable(true);
		opt3.setText(option3);
		opt3.setClickable(true);
		opt4.setText(option4);
		opt4.setClickable(true);

		// Clears the green and red set by checkAnswer and its delayed reveal.
		option1btn.setBackgroundResource(R.color.turqoise);
		option2btn.setBackgroundResource(R.color.turqoise);
		option3btn.setBackgroundResource(R.color.turqoise);
		option4btn.setBackgroundResource(R.color.turqoise);

	}

	/**
	 * Maps the tapped option text to its background button and letter, and makes the other three
	 * options unclickable until loadQuestion re-enables them.
	 */
	public void checkAnswer(View v) {
		View option = v;
		TextView opt1 = findViewById(R.id.option_1);
		TextView opt2 = findViewById(R.id.option_2);
		TextView opt3 = findViewById(R.id.option_3);
		TextView opt4 = findViewById(R.id.option_4);

		switch (v.getId()) {
		case R.id.option_1:
			option = findViewById(R.id.option1);
			selectedOption = "A";
			opt2.setClickable(false);
			opt3.setClickable(false);
			opt4.setClickable(false);
			break;
		case R.id.option_2:
			option = findViewById(R.id.option2);
			selectedOption = "B";
			opt1.setClickable(false);
			opt3.setClickable(false);
			opt4.setClickable(false);
			break;
		case R.id.option_3:
			option = findViewById(R.id.option3);
			selectedOption = "C";
			opt1.setClickable(false);
			opt2.setClickable(false);
			opt4.setClickable(false);
			break;
		case R.id.option_4:
			option = findViewById(R.id.option4);
			selectedOption = "D";
			opt1.setClickable(false);
			opt2.setClickable(false);
			opt3.setClickable(false);
			break;
		}

        // Example: tapping option 2 when the answer is "D" turns option2 red, and 500 ms later
        // option4 turns green.
        if (selectedOption.equals(correctAnswer)) {
            option.setBackgroundResource(R.color.green);
        } else {
            option.setBackgroundResource(R.color.red);

            // Reveal the correct option shortly after marking the wrong one
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // correctAnswer is read when the runnable runs, not when it is posted;
                    // loadQuestion removes pending callbacks so a reveal cannot colour the next
                    // question.
                    if (correctAnswer.equals("A")) {
                        findViewById(R.id.option1).setBackgroundResource(R.color.green);
                    }
                    if (correctAnswer.equals("B")) {
                        findViewById(R.id.option2).setBackgroundResource(R.color.green);
                    }
                    if (correctAnswer.equals("C")) {
                        findViewById(R.id.option3).setBackgroundResource(R.color.green);
                    }
                    if (correctAnswer.equals("D")) {
                        findViewById(R.id.option4).setBackgroundResource(R.color.green);
                    }
                }
            }, 500);
        }
	}

	/**
	 * Every event first goes through normal dispatch, so buttons still get clicks. The gesture
	 * detector's result is then returned instead, which lets swipes be seen even over children
	 * that consume touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		DbHelper dbHelper = new DbHelper(QuestionsActivity.this, userDbName);
		dbHelper.openDatabase();
		dbHelper.saveProgress(topic, questionId);
		dbHelper.close();
		finish();
	}

	/**
	 * Order matters: the cipher and totalQuestions must be ready before the final loadQuestion,
	 * which decrypts the question text and shows the count.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		topic = intent.getStringExtra("Topic");
		questionId = intent.getStringExtra("Ques_id");
		// The event name includes the topic, e.g. "Ques_Synonyms".
		FirebaseAnalytics.getInstance(this).logEvent("Ques_" + topic, null);

		// getAndroidVersion yields a number compared against 4.2. Older versions get the alternative
		// layout.
		if (AppUtils.getAndroidVersion(this) < 4.2) {
			setContentView(R.layout.activity_ques_normal);
		} else {
			setContentView(R.layout.activity_questions);
		}
		RelativeLayout content = findViewById(R.id.content);

		// This detector is shared by the content touch listener and dispatchTouchEvent.
		gestureDetector = new GestureDetector(this, new SwipeListener());
		// Returning true makes the content layout consume touches on its background.
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

		// On screens narrower than 335 dp, the toolbar buttons are shrunk to 45 dp in pixels, e.g.
		// 90 px at density 2.
		float width = AppUtils.getScreenWidthDp(this);
		if (width < 335.0F) {
			buttonSize = (int)(45 * getResources().getDisplayMetrics().density);
			updateSize(findViewById(R.id.soln));
			updateSize(findViewById(R.id.go_to));
			updateSize(findViewById(R.id.Previous));
			updateSize(findViewById(R.id.Next));
			updateSize(findViewById(R.id.bm));
		}

		AdView ad = findViewById(R.id.ad);
		adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		ad.bringToFront();
		// Until an ad loads, content keeps its layout. Once one loads, content gets new params
		// that place it above the ad, replacing any rules from the layout file.
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {

			}

			@Override
			public void onAdLoaded() {
				RelativeLayout content = findViewById(R.id.content);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ABOVE, R.id.ad);
				content.setLayoutParams(params);
			}
		});

		// A key or cipher failure is only printed, and setup continues.
		try {
			cipherKey = QuestionsActivity.createSecretKey();
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			e.printStackTrace();
		}
		// Reset first, so a cipher left in the static field by an earlier instance is not reused.
		cipher = null;
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			e.printStackTrace();
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE, cipherKey);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		// INVISIBLE rather than GONE keeps the button's space, so the other toolbar buttons do not
		// shift.
		if (topic.equals("Verbal Analogies") || topic.equals("Spotting Errors")) {
			findViewById(R.id.soln).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.soln).setVisibility(View.INVISIBLE);
		}

		// The question database is ensured before it is opened. After the count is read it is
		// closed, and loadQuestion reopens it.
		dbHelper = new DbHelper(QuestionsActivity.this, verbalDbName);
		dbHelper.ensureDatabase();
		dbHelper.openDatabase();
		totalQuestions = dbHelper.getQuestionCount(topic);
		dbHelper.close();
		loadQuestion(questionId);
	}

	/**
	 * Opens the system chooser with a plain-text ACTION_SEND that carries a fixed subject and
	 * promotional text.
	 */
	public void shareIt(View v) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pocket Verbal Ability");
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				"Improve your vocabulary and verbal ability with the latest Android App 'Pocket Verbal Ability' : https://play.google.com/store/apps/details?id=com.garlelio.verbal.ability");
		startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	/**
	 * Makes the view a square of buttonSize pixels, so buttonSize must be set before this is
	 * called.
	 */
	public void updateSize(View v) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = buttonSize;
		params.height = buttonSize;
		v.setLayoutParams(params);
	}

    /**
     * A fling counts as a swipe when the vertical drift is under 100 px, the horizontal speed is
     * at least 100 px/s and the horizontal distance is at least 150 px. Moving right goes to the
     * previous question and moving left to the next, within 1 to totalQuestions. For example,
     * (300,500) to (100,540) gives xDiff 200 and yDiff 40, so it moves to the next question.
     */
    class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x1 = e1.getX();
            float y1 = e1.getY();
            float x2 = e2.getX();
            float y2 = e2.getY();
            float xDiff = Math.abs(x2 - x1);
            float yDiff = Math.abs(y1 - y2);
            if (yDiff < 100 && Math.abs(velocityX) >= 100 && xDiff >= 150) {
                if (x2 > x1) {
                    if (Integer.parseInt(questionId) > 1) LoadPrevQues(null);
                } else {
                    if (Integer.parseInt(questionId) < totalQuestions) LoadNextQues(null);
                }
                // Returns true for any swipe of the right shape, even when the bound check skipped
                // navigation.
                return true;
            } else {
                return false;
            }
        }
    }
}
