/*
 * Shows a finished test's results: a three-slice pie chart built from the "values" extra, the
 * score out of the question count, and a list of per-question time bars coloured by each
 * question's flag. onCreate copies the intent arrays into fields, scales the times to bar widths
 * and sizes the list; TimeAdapter and PieChartView then read those fields. Tapping a row reopens
 * TestActivity in review mode at that question, and leaving shows an interstitial ad if one has
 * loaded.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ScoreActivity extends Activity {

	/**
	 * Cached on first use and shared by all calls. For example, 10 dp at density 2.5 gives 25 px,
	 * with any fraction truncated.
	 */
	private static Float density;
	private float scores[] = new float[3];
	private int pieSize;
    private boolean[] answered;
    private String topic;
    private ListView listView;
    private String selectedAnswers[];
    private int[] timeTaken;
    private int[] questionFlags;
	private int questionCount;
	private InterstitialAd interstitialAd;
	private int[] barWidths;
	private int barMaxWidth;
	/**
	 * Serves both as the pie slice colours (indices 0 to 2) and as the colours for questionFlags
	 * values, so each flag must be 0, 1 or 2.
	 */
	private String[] sliceColors = { "#fec20f", "#18bbbf", "#00569c" };

	public static int dpToPx(int dp, Context context) {
		if (density == null)
			density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	// Converts the values in place into sweep angles of a full circle
	private float[] toDegrees(float values[]) {
		// Example: {10, 25, 5} sums to 40, giving 90, 225 and 45 degrees. If all values are zero,
		// the sum is 0 and every angle becomes NaN.
		float sum = 0;

		for (int i = 0; i < values.length; i++)
			sum += values[i];
		for (int i = 0; i < values.length; i++)
			values[i] = (values[i] / sum) * (360);

		return values;
	}

	@Override
	public void onBackPressed() {
		// finish runs whether or not the interstitial was shown.
		if (interstitialAd.isLoaded())
			interstitialAd.show();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score);
		Intent intent = getIntent();
		// The pie draws one slice per entry using sliceColors, so this array can hold at most
		// three values.
		scores = intent.getFloatArrayExtra("values");

		topic = intent.getStringExtra("topic");
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		TextView heading= findViewById(R.id.header);
		heading.setText(topic.toUpperCase());

        // The count is the test's, 40 unless the intent says otherwise. The intent arrays replace
        // the preallocated ones, so each must hold at least that many entries.
        questionCount = intent.getIntExtra("number", 40);
		selectedAnswers = new String[questionCount];
		answered = new boolean[questionCount];
        selectedAnswers = intent.getStringArrayExtra("selected");
        answered = intent.getBooleanArrayExtra("answered");

		timeTaken = new int[questionCount];
		questionFlags = new int[questionCount];
		barWidths = new int[questionCount];

		timeTaken = intent.getIntArrayExtra("time_array");
		questionFlags = intent.getIntArrayExtra("flags");

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		barMaxWidth = displayMetrics.widthPixels
				- dpToPx(getResources().getInteger(R.integer.wd_margin), this);

		// Finds the longest time, which becomes the full bar width.
		int wd_max = timeTaken[0];
        for (int i = 1; i < timeTaken.length; i++) {
			if (timeTaken[i] > wd_max) {
				wd_max = timeTaken[i];
			}
		}

        // Bars scale linearly. For example, with barMaxWidth 600 and times {30, 60, 15}, the
        // widths are 300, 600 and 150. If every time is zero, each bar gets a fixed 100 px.
        for (int i = 0; i < questionCount; i++) {
            if (wd_max != 0)
				barWidths[i] = (barMaxWidth * timeTaken[i]) / wd_max;
            else
				barWidths[i] = 100;
        }

		listView = findViewById(R.id.list);
		TimeAdapter timeAdapter = new TimeAdapter(this);
		listView.setAdapter(timeAdapter);
		RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		int time_height = getResources().getInteger(R.integer.time_bar_ht);
		// Each row takes time_bar_ht + 2 dp, so the list is sized to show all rows.
		listParams.height = questionCount * dpToPx(time_height + 2, this);
		listView.setLayoutParams(listParams);

		// The position is zero-based while the review takes a one-based question number, so the
		// first row opens question 1.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ScoreActivity.this, TestActivity.class);

				intent.putExtra("Activity", "Review");
				intent.putExtra("Selected", selectedAnswers);
				intent.putExtra("Answered", answered);
				intent.putExtra("Topic", topic);
				intent.putExtra("qn", position + 1);
				startActivity(intent);
			}
		});

        TextView score_text = findViewById(R.id.score);
        // Read before toDegrees, which overwrites scores in place; e.g. scores[1] of 27 with 40
        // questions shows "27/40".
        score_text.setText(Integer.toString((int) scores[1]) + "/" + Integer.toString(questionCount));

		RelativeLayout canvasHolder = findViewById(R.id.chart);

		// Must be set before PieChartView is built, because its arcBounds initialiser reads
		// pieSize.
		pieSize = dpToPx(getResources().getInteger(R.integer.pc_size), this);

		scores = toDegrees(scores);
		canvasHolder.addView(new PieChartView(this, scores));
		score_text.bringToFront();

	}

	/**
	 * Inflates a row only when no recycled view is given. Each row gets its number, its flag
	 * colour, its time text and its scaled bar width.
	 */
	public class TimeAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;
		private TextView timeView;

		TimeAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return questionCount;
		}

		@Override
		public Object getItem(int position) {
			return timeTaken[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.list_row_time, parent, false);
			}

			TextView qno = view.findViewById(R.id.q_no);
			qno.setText(Integer.toString(position + 1));

			qno.setBackgroundColor(Color.parseColor(sliceColors[questionFlags[position]]));
			timeView = view.findViewById(R.id.time_taken);
			// Times are in seconds: 42 shows "42 s" and 75 shows "1 m 15 s".
			if (timeTaken[position]/60 == 0)
				timeView.setText(Integer.toString(timeTaken[position] % 60) + " s");
			else
				timeView.setText(Integer.toString(timeTaken[position]/60) + " m " + Integer.toString(timeTaken[position] % 60) + " s");
			// mutate() gives this row its own drawable, so recolouring it does not change other
			// rows that share the same background.
			GradientDrawable drawable = (GradientDrawable)timeView.getBackground().mutate();
			drawable.setColor(Color.parseColor(sliceColors[questionFlags[position]]));

			timeView.setWidth(barWidths[position]);
			return view;
		}
	}

	/**
	 * Copies the angles it is given and draws filled slices one after another, starting at 0
	 * degrees (three o'clock).
	 */
	public class PieChartView extends View {

		private float[] sweepAngles;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF arcBounds = new RectF(0, 0, pieSize, pieSize);
		float sweepStart = 0;

		public PieChartView(Context context, float[] sweepAngles) {
			super(context);
			this.sweepAngles = new float[sweepAngles.length];

			for (int i = 0; i < sweepAngles.length; i++) {
				this.sweepAngles[i] = sweepAngles[i];
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (int i = 0; i < sweepAngles.length; i++) {
				paint.setColor(Color.parseColor(sliceColors[i]));
				canvas.drawArc(arcBounds, sweepStart, sweepAngles[i], true,
						paint);
				sweepStart += sweepAngles[i];
			}
		}
	}
}
