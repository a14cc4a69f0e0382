/*
 * Robolectric tests for the rate prompt in front of the practice tests, the timed TestActivity,
 * the ScoreActivity summary and review, and the scratch pad. Practice tests sit at menu rows 10
 * and 11, and startTest marks the app rated so a tap goes straight to a test. Results travel in
 * the started intent as values (unanswered, right and wrong counts), flags (per question 0
 * untouched, 1 right, 2 wrong) and time_array (time per question).
 */
package com.garlelio.verbal.ability;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.garlelio.verbal.ability.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rate gate, timed tests, score, review and the scratch pad. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /**
     * rated() must run before the menu starts, so the row tap skips the Rate Us dialog and starts
     * TestActivity directly.
     */
    private TestActivity startTest(int row) {
        rated();
        MenuActivity menu = startMenu();
        tapRow(menu, R.id.list, row);
        return next(menu, TestActivity.class);
    }

    /** Answers question 1 right and question 2 wrong (Practice Test I: A, then C), then finishes. */
    private Intent finishMixedTest() {
        TestActivity test = startTest(10);
        click(test, R.id.option_1);
        click(test, R.id.Next);
        click(test, R.id.option_1);
        click(test, R.id.stop);
        press(AlertDialog.BUTTON_POSITIVE);
        return started(test);
    }

    @Test
    public void unratedAsksToRateAndLaterStartsTheTest() {
        // Without the rated flag, the tap on Practice Test II shows Rate Us first.
        MenuActivity menu = startMenu();
        tapRow(menu, R.id.list, 11);
        assertEquals("Rate Us", shadowOf(dialog()).getTitle().toString());
        // The negative button still launches the test, carrying the topic and the Test mode as
        // extras.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent test = started(menu);
        assertEquals("Practice Test II", test.getStringExtra("Topic"));
        assertEquals("Test", test.getStringExtra("Activity"));
    }

    @Test
    public void rateNowNeedsNetworkThenStoresRating() {
        MenuActivity menu = startMenu();
        offline();
        tapRow(menu, R.id.list, 10);
        // Rating while offline toasts instead of opening the store, and the dialog stays up, which
        // is why the same button can be pressed again once online.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        assertNull(started(menu));

        online();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.garlelio.verbal.ability", started(menu).getDataString());
        // The rating is remembered under rate_app in the download_app preferences, the same flag
        // rated() sets directly.
        assertTrue(app().getSharedPreferences("download_app", Context.MODE_PRIVATE).getBoolean("rate_app", false));
    }

    @Test
    public void ratedStartsTheTestAtOnce() {
        TestActivity test = startTest(10);
        assertEquals("1/40", text(test, R.id.ques_no));
        assertEquals("Choose the word nearest in meaning to BRIEF.", text(test, R.id.Question));
    }

    @Test
    public void timedTestCountsDownChoosesMovesAndAsksBeforeLeaving() {
        // Launches TestActivity with the extras the menu would send and keeps the controller, so
        // the test can pause and resume it.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class,
                new Intent().putExtra("Activity", "Test").putExtra("Topic", "Practice Test II")).setup();
        TestActivity test = controller.get();
        // The countdown from thirty minutes has already ticked once after setup; advance moves the
        // looper clock so each second's tick runs.
        assertEquals("29:59", text(test, R.id.time));
        advance(Duration.ofSeconds(1));
        assertEquals("29:58", text(test, R.id.time));
        controller.pause();
        advance(Duration.ofSeconds(10));
        // Ten looper seconds pass while paused without a tick, so the timer stops with the
        // activity rather than counting on in the background.
        assertEquals("29:58", text(test, R.id.time));
        controller.resume();
        advance(Duration.ofSeconds(1));
        assertEquals("29:57", text(test, R.id.time));

        click(test, R.id.option_3);
        // A chosen option turns its container yellow; on the untouched question 2 the same
        // container is turquoise, and swiping back shows the earlier choice again.
        assertEquals(colourOf(R.color.yellow), colour(test, R.id.option3));
        click(test, R.id.Next);
        assertEquals("2/40", text(test, R.id.ques_no));
        assertEquals(colourOf(R.color.turqoise), colour(test, R.id.option3));
        swipe(test, 50, 300);
        assertEquals(colourOf(R.color.yellow), colour(test, R.id.option3));
        goTo(test, 40);
        assertEquals("40/40", text(test, R.id.ques_no));
        assertFalse(test.findViewById(R.id.Next).isEnabled());

        test.onBackPressed();
        assertEquals("Do you want to exit the test?", shadowOf(dialog()).getMessage().toString());
        // Negative keeps the test running; positive on the same dialog then exits it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(test.isFinishing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());
    }

    @Test
    public void goToCountsTheTimeOnTheQuestionItLeaves() throws InterruptedException {
        TestActivity test = startTest(10);
        Thread.sleep(1100); // the app times questions by the wall clock
        goTo(test, 5);
        click(test, R.id.stop);
        press(AlertDialog.BUTTON_POSITIVE);
        // Index 0 is the first question, left through the Go-to grid rather than Next, so its time
        // has to be recorded on that path too.
        assertTrue(started(test).getIntArrayExtra("time_array")[0] >= 1);
    }

    @Test
    public void aTestOfMoreThanFortyQuestionsRunsToItsLastAndScoresIt() {
        rated();
        MenuActivity menu = startMenu();
        DbHelper db = new DbHelper(app(), "Verbal_Ability.db");
        db.openDatabase();
        Cursor first = db.getQuestion("1", "Practice Test I");
        // A 41st question with answer B is inserted, reusing question 1's text so the row is
        // complete; the cursor is closed before the database.
        db.insertQuestion("Practice Test I", "41", AppUtils.getColumnValue(first, "Question"), "One", "Two", "Three", "Four", "B", "");
        first.close();
        db.close();
        tapRow(menu, R.id.list, 10);
        TestActivity test = next(menu, TestActivity.class);
        // The Go-to grid must offer 41 cells, since the question count comes from the database
        // rather than a fixed 40.
        goTo(test, 41);
        assertEquals("41/41", text(test, R.id.ques_no));
        click(test, R.id.option_2);
        click(test, R.id.stop);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent result = started(test);
        // Option 2 is B, so one right and forty unanswered, and the score reads 1 over the real
        // count of 41.
        assertArrayEquals(new float[]{40, 1, 0}, result.getFloatArrayExtra("values"), 0);
        assertEquals("1/41", text(Robolectric.buildActivity(ScoreActivity.class, result).setup().get(), R.id.score));
    }

    @Test
    public void timeUpSubmitsTheTest() {
        TestActivity test = startTest(10);
        // 31 minutes passes the 30-minute limit, after which the activity submits by itself with
        // every question unanswered.
        advance(Duration.ofMinutes(31));
        assertEquals("Time up!", text(test, R.id.time));
        Intent score = started(test);
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        assertArrayEquals(new float[]{40, 0, 0}, score.getFloatArrayExtra("values"), 0);
    }

    @Test
    public void scoreShowsCountsChartAndOneColouredBarPerQuestion() {
        Intent result = finishMixedTest();
        assertArrayEquals(new float[]{38, 1, 1}, result.getFloatArrayExtra("values"), 0);
        // Only the first three flags are compared: right, wrong, then untouched.
        assertArrayEquals(new int[]{1, 2, 0}, java.util.Arrays.copyOf(result.getIntArrayExtra("flags"), 3));
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, result).setup().get();
        assertEquals("1/40", text(score, R.id.score));
        assertEquals("PRACTICE TEST I", text(score, R.id.header));
        assertTrue(((android.view.ViewGroup) score.findViewById(R.id.chart)).getChildAt(0) instanceof ScoreActivity.PieChartView);

        ListView bars = score.findViewById(R.id.list);
        assertEquals(40, bars.getCount());
        int[] expected = {Color.parseColor("#18bbbf"), Color.parseColor("#00569c"), Color.parseColor("#fec20f")};
        // Rows 0, 1 and 2 carry flags 1, 2 and 0, so each bar's GradientDrawable must show the
        // colour for its flag.
        for (int row = 0; row < 3; row++) {
            View bar = bars.getChildAt(row).findViewById(R.id.time_taken);
            assertEquals(expected[row], ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor());
        }
    }

    @Test
    public void reviewMarksRightGreenAndWrongChoiceRed() {
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, finishMixedTest()).setup().get();
        tapRow(score, R.id.list, 1);
        TestActivity review = next(score, TestActivity.class);
        assertEquals("2/40", text(review, R.id.ques_no));
        assertEquals(colourOf(R.color.green), colour(review, R.id.option3));
        assertEquals(colourOf(R.color.red), colour(review, R.id.option1));
        // Review hides the timer and locks the options.
        assertEquals(View.INVISIBLE, review.findViewById(R.id.time).getVisibility());
        assertFalse(review.findViewById(R.id.option_2).isClickable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scratchPadDrawsClearsAndReturnsToMenu() {
        TestActivity test = startTest(10);
        click(test, R.id.scratch);
        ScratchActivity scratch = next(test, ScratchActivity.class);
        assertEquals("Choose the word nearest in meaning to BRIEF.", text(scratch, R.id.Question));

        View pad = ((LinearLayout) scratch.findViewById(R.id.drawview)).findViewWithTag("Scratch");
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 20, 0));
        // (70, 20) lies midway along the stroke from (20, 20) to (120, 20), so it must be painted;
        // after Clear All it is transparent again.
        assertNotEquals(0, Color.alpha(drawn(pad).getPixel(70, 20)));
        clickText(scratch, "Clear All");
        assertEquals(0, Color.alpha(drawn(pad).getPixel(70, 20)));
        clickText(scratch, "Menu");
        Intent menu = started(scratch);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TOP is set while allowing other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Pixels the view does not paint keep alpha 0 in the ARGB_8888 bitmap, so alpha tells whether
     * a stroke covers a point.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
