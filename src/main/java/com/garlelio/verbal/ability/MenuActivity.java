/*
 * Shows the menu of twelve topics and sends each tap to a question screen, a practice test or a
 * prompt to rate the app. onCreate sets up banner and interstitial ads, prepares the bundled
 * question database and builds the list. When a connection exists, it reads the stored update date
 * and starts UpdateTask in the background. UpdateTask posts that date to the server and inserts
 * any returned questions, with the question text AES-encrypted and Base64-encoded. The db field
 * and the static cipher are shared between onCreate, UpdateTask and encrypt, so the cipher must be
 * initialised before encrypt runs. A saved preference flag decides whether the two practice tests
 * open directly or first show the rate dialog.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity{
	
	/**
	 * The URL comes from the system property when it is set and otherwise falls back to the
	 * default. UpdateTask posts to it.
	 */
	static private String checkUpdateUrl = System.getProperty("update.url", "https://updates.example/check_update.php");
	private String databaseName = "Verbal_Ability.db";
	/**
	 * The order matters because list positions index this array. Positions 10 and 11 are the two
	 * practice tests; the click listener treats every position above 9 as a test. Each string is
	 * passed on as the "Topic" extra and used as a database lookup key.
	 */
	private String []topics ={"Synonyms","Antonyms","One Word Substitutes", 
			"Fill in the blanks","Idioms & Phrases", "Ordering of Sentences",
			"Sentence Correction", "Spotting Errors", "Spell Check","Verbal Analogies",
    				"Practice Test I","Practice Test II"};
	/**
	 * This is only filled when a connection exists at startup, and it is sent as the "Date" field
	 * of the update request.
	 */
	private String updateDate;
	/**
	 * Counts topic taps for the life of the activity so an interstitial can be shown on every
	 * third one.
	 */
	private int clickCount = 0;
	private InterstitialAd interstitialAd;
	/**
	 * Holds pixels, not dp. It is set only on narrow screens, before updateSize is called.
	 */
	private int buttonSize;
    private boolean rated;
    /**
     * Remembers which test was tapped so the dialog's "Later" button can open that same test.
     */
    private int selectedTopic;
    /**
     * This field is reassigned in the connected branch of onCreate, and that instance is the one
     * UpdateTask reopens and writes to.
     */
    private DbHelper db;
    private AdRequest adRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
		
		FirebaseAnalytics.getInstance(this).logEvent("Verbal_Menu", null);

		
		MobileAds.initialize(this);
		new EulaChecker(this, this).showEulaIfNeeded();
		// Runs ensureDatabase and then openDatabase on the question database once at startup, then
		// closes it again; no handle is kept open here.
		db = new DbHelper(this, databaseName);
		db.ensureDatabase();
		db.openDatabase();
		db.close();
		

		AdView adView = this.findViewById(R.id.ad);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Draws the banner over the list so it is not hidden behind it.
		adView.bringToFront();

		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// Keep the content above the banner once it is shown
				RelativeLayout view = findViewById(R.id.content); 
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// The content is anchored above the banner and fills the full height, so the last
				// rows are not covered once an ad is present.
				p.addRule(RelativeLayout.ABOVE, R.id.ad);
				view.setLayoutParams(p);
			}
			public void onAdFailedToLoad(int error) {
				
			}
		});

		// Uses the same request as the banner and starts loading now, so an ad may be ready by the
		// third topic tap.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_id));
		interstitialAd.loadAd(adRequest);

		ConnectivityChecker check=new ConnectivityChecker(this);
		// Offline starts skip the update entirely, so updateDate stays null and no task runs.
		if(check.isConnected())
		{
			db = new DbHelper(this, databaseName);
			db.ensureDatabase();
			db.openDatabase();
			updateDate  = db.getUpdateDate();
			db.close();
			
			// doInBackground runs off the main thread and uses the db field set just above.
			new UpdateTask().execute();
		}
		
		// Below 335 dp, the "other" layout is hidden and five buttons shrink to 45 dp; for
		// example, a density of 2.0 gives buttonSize = 90 px.
		if(AppUtils.getScreenWidthDp(this)<335)
		{
			RelativeLayout lay=findViewById(R.id.other);
			lay.setVisibility(View.GONE);
			buttonSize=(int) (45 * getResources().getDisplayMetrics().density);
			ImageButton load_info=findViewById(R.id.info);
			updateSize(load_info);
			ImageButton more_apps=findViewById(R.id.more);
			updateSize(more_apps);
			ImageButton rate_us=findViewById(R.id.rate);
			updateSize(rate_us);
			ImageButton share_button=findViewById(R.id.share);
            updateSize(share_button);
			ImageButton bookmark=findViewById(R.id.bookmark);
			updateSize(bookmark);
		}
        SharedPreferences prefs = getSharedPreferences("download_app", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // The flag is true only after the Rate Now button has stored it. Otherwise each test tap
        // shows the dialog.
        if (prefs.getBoolean("rate_app", false)) {
            rated = true;
        }
		
		ListView list = findViewById(R.id.list);

		TopicAdapter adapter = new TopicAdapter(this);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Positions 10 and 11 are the tests and 0 to 9 are the topics.
				if(position > 9){//practice test
                    if (!rated) {
                        selectedTopic = position;
                        showRateDialog(editor);
                    } else {
                        intent = new Intent(MenuActivity.this, TestActivity.class);
                        intent.putExtra("Activity", "Test");
                        intent.putExtra("Topic", topics[position]);
                        startActivity(intent);
                    }
				} else {
					// Looks up the stored question id for this topic in User_Data.db and passes it
					// to QuestionsActivity as "Ques_id".
					DbHelper db = new DbHelper(getBaseContext(), "User_Data.db");
					db.ensureDatabase();
					db.openDatabase();
					String questionId =db.getQuestionId(topics[position]);
					db.close();
					clickCount++;
					// Show an interstitial on every third topic opened
					if (clickCount % 3 == 0) {
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
						}
						// A new load is requested on every third tap, whether or not an ad was
						// shown. Taps 3, 6 and 9 reach this line.
						interstitialAd.loadAd(adRequest);

					}
					intent = new Intent(MenuActivity.this, QuestionsActivity.class);
					intent.putExtra("Topic", topics[position]);
					intent.putExtra("Ques_id", questionId);
					startActivity(intent);
				}
				
			}
		});

	}
	
	
	/**
	 * The bytes of this text, taken with the platform default charset, become the AES key. AES
	 * accepts only 16-, 24- or 32-byte keys; any other length makes cipher.init throw
	 * InvalidKeyException.
	 */
	private static final String aesKeyText = "REPLACE_WITH_KEY";

    /**
     * Both are static and are set by UpdateTask just before encrypt is called, and encrypt depends
     * on cipher being initialised for encryption.
     */
    private static SecretKey secretKey;
    private static Cipher cipher;


    private static SecretKey createKey() {
        return new SecretKeySpec(aesKeyText.getBytes(), "AES");
    }

    // Encrypts the text with the shared cipher and returns it Base64-encoded
    private static String encrypt(String plainText) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        // The plain text is encoded as UTF-8 before encryption. Base64.DEFAULT wraps lines and
        // ends the result with a newline.
        final byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
        return new String(Base64.encode(cipherText, Base64.DEFAULT));
    }
    /**
     * Overwrites both width and height with buttonSize, so buttonSize must be set before this is
     * called.
     */
    public void updateSize(View v)
    {
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width=buttonSize;
        params.height=buttonSize;
        v.setLayoutParams(params);
    }
	/**
	 * Opens BookmarkActivity only when the bookmark cursor has at least one row; on an empty
	 * result, moveToFirst returns false and a toast is shown instead.
	 */
	public void Bookmark(View v) {
		DbHelper db = new DbHelper(this, "User_Data.db");
		db.ensureDatabase();
		db.openDatabase();
		Cursor bookmarks = db.getBookmarks();
		db.close();
		if (!bookmarks.moveToFirst()) {
			bookmarks.close();
			Toast.makeText(MenuActivity.this, "No Bookmarks", Toast.LENGTH_SHORT)
					.show();
		} else {
			bookmarks.close();
			Intent intent = new Intent(MenuActivity.this, BookmarkActivity.class);
			startActivity(intent);
		}
	}

	public void LoadInfo(View v) {
		startActivity(new Intent(MenuActivity.this, Infopage.class));
	}

	public void rateus(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.garlelio.verbal.ability"));
		startActivity(intent);

	}
	
	public void shareIt(View v){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		String shareBody = "Improve your vocabulary and verbal ability with the Android App 'Pocket Verbal Ability' : https://play.google.com/store/apps/details?id=com.garlelio.verbal.ability";
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pocket Verbal Ability");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	/**
	 * Asks for confirmation before opening the store search. "No" simply closes the dialog.
	 */
	public void MoreApps(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pocket Verbal Ability").setMessage("Check out our other apps?").setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
			    intent.setAction(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
			    startActivity(intent);

				
			}
		}).setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		}).show();
		
	}
    /**
     * The dialog cannot be cancelled, so the user must pick a button. "Rate Now" needs a
     * connection; it opens the store page, saves the flag and finishes this activity without
     * opening the test. Offline, it only shows a toast. "Later" opens the chosen test without
     * saving the flag, so the prompt returns on the next test tap.
     */
    public void showRateDialog(final SharedPreferences.Editor editor) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder
                .setMessage("We'd love your feedback. Support us by rating our Application in the Play Store. Thank You.")
                .setTitle("Rate Us")
                .setIcon(getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton("    Rate Now    ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                ConnectivityChecker check = new ConnectivityChecker(
                                        getApplicationContext());
                                if (check.isConnected()) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri
                                            .parse("market://details?id=com.garlelio.verbal.ability"));
                                    startActivity(intent);
                                    dialog.dismiss();
                                    // commit writes synchronously, so the flag is stored before
                                    // finish runs.
                                    editor.putBoolean("rate_app", true);
                                    editor.commit();
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "No Network Connection",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
        alertDialogBuilder.setNegativeButton("Later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(MenuActivity.this, TestActivity.class);
                        intent.putExtra("Activity", "Test");
                        intent.putExtra("Topic", topics[selectedTopic]);
                        startActivity(intent);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

	

	/**
	 * Opens another app's store page only when connected; otherwise a toast is shown.
	 */
	public void Logical(View view) {
		ConnectivityChecker check=new ConnectivityChecker(this.getApplicationContext());
		if(check.isConnected())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.garlelio.logical.aptitude"));
		    startActivity(intent);
		}else
		{
			Toast.makeText(getApplicationContext(),"No Network Connection", Toast.LENGTH_SHORT).show(); 
		}
		
	}
	public void Quantz(View v) {
		ConnectivityChecker check=new ConnectivityChecker(this.getApplicationContext());
		if(check.isConnected())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.garlelio.aptitude"));
		    startActivity(intent);
		}else
		{
			Toast.makeText(getApplicationContext(),"No Network Connection", Toast.LENGTH_SHORT).show(); 
		}
		
	}
	
	/**
	 * status and questions are written in doInBackground and read back in onPostExecute on the
	 * main thread.
	 */
	class UpdateTask extends AsyncTask<String, String, String> {
		private int status =0;
		private JSONArray questions;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Asks the server for new questions and stores them, encrypted, in the database
		 * */
		protected String doInBackground(String... args) {
			// The request body sends the last update date and the database name "Verbal".
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Date", updateDate);
			map.put("Database", "Verbal");

			JsonClient jsonParser = new JsonClient();
			JSONObject json = jsonParser.makeHttpRequest(checkUpdateUrl, "POST",map);
			// A null response leaves status at 0, so nothing is inserted and no notification is
			// shown.
			if (json!=null)
			{
				try {
					
					status = json.getInt("new");
					// Only a "new" value of 1 triggers inserts; any other value leaves the
					// database unchanged.
					if (status == 1)
					{
                        // A new key and cipher are built on every update that has new questions.
                        // Setup exceptions are only printed.
                        secretKey = createKey();
                        cipher = null;
                        try {
                            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (NoSuchPaddingException e) {
                            e.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        }
						try {
							questions = json.getJSONArray("questions");
							// The db handle was closed in onCreate, so it has to be reopened
							// before inserting.
							db.openDatabase();
							for(int i = 0; i < questions.length(); i++){
							    JSONObject question = (JSONObject) questions.get(i);
							    // Only "Ques" is encrypted; the four options under keys "1" to
							    // "4", "Ans" and "Sol" are stored as plain strings.
							    db.insertQuestion(question.getString("Topic"), question.getString("id"), encrypt(question.getString("Ques")), question.getString("1"),
									question.getString("2"),question.getString("3"),question.getString("4"),
									question.getString("Ans"),question.getString("Sol"));
							} 
							// finishUpdate runs only after every row has been inserted.
							db.finishUpdate();
							db.close();
						} catch (SQLException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}
			return null;
		}

		/**
		 * Notifies the user when a large batch of new questions was added
		 * **/
		protected void onPostExecute(String result) {
			// A notification is shown only for more than 30 new questions: 31 triggers it, 30 does
			// not. Reusing id 1 replaces any earlier update notification.
			if (status==1 && questions != null && questions.length()>30)
		    {
				String message = getResources().getText(R.string.update_message).toString();
	        	 NotificationCompat.Builder builder = new NotificationCompat.Builder(MenuActivity.this.getBaseContext());
	        	 builder.setSmallIcon(R.drawable.ic_launcher);
	        	 builder.setContentTitle("Pocket Verbal Ability");
	        	 NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
	        	 bigText.bigText(message);
	        	 builder.setStyle(bigText);
	        	 builder.setContentText(message);
		         NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		         notificationManager.notify(1, builder.build());
	    	}
		}

	}

	/**
	 * Supplies one row per entry in topics, in array order, so row positions match the indexes
	 * used by the click listener.
	 */
	public class TopicAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Context context;

		TopicAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return topics.length;
		}

		public Object getItem(int location) {
			return topics[location];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; recycled rows just get new text.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.list_row, parent,false);
			}


			TextView topic = convertView.findViewById(R.id.list_topic);
			topic.setText(topics[position]);

			return convertView;
		}

	}

	/**
	 * Back asks before closing. "Yes" finishes the activity and "No" leaves it open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to exit application?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MenuActivity.this.finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {


			}
		}).show();
	}

}
