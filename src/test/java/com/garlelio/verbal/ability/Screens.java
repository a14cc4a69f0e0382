/*
 * Static helpers the Robolectric tests import to drive the app like a user: reach the application
 * context, drain or fast-forward the main looper, switch the emulated network, press dialog
 * buttons, take the next started intent and build its activity, click by id or text, read texts
 * and colours, swipe, and query database files. Each action that posts work ends with idle(), so
 * callers can assert right after it.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would, for the tests. */
class Screens {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task already due on the main looper, so the dialogs, toasts and started
        // intents a click posts exist before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(Duration time) {
        // Moves the looper clock forward and runs the tasks due in that span, such as timer ticks
        // or a 500 ms delayed reveal.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static void offline() {
        // A null active network is what ConnectivityChecker reports as offline.
        network(null);
    }

    static void online() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static void network(NetworkInfo active) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The launcher activity, with the licence accepted. */
    static MenuActivity startMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The dialog is pressed only when one is showing, so this works when the licence was
        // accepted earlier in the same test; instanceof is false when no dialog exists.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing()) {
            press(AlertDialog.BUTTON_POSITIVE);
        }
        return menu;
    }

    static void rated() {
        app().getSharedPreferences("download_app", Context.MODE_PRIVATE).edit().putBoolean("rate_app", true).commit();
    }

    static Intent started(Activity from) {
        // Each call takes one intent off the shadow's queue and returns null once none is left.
        return shadowOf(from).getNextStartedActivity();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        // Fails the test when the next intent targets another class, then runs that activity to
        // resumed with the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void tapRow(Activity activity, int list, int row) {
        shadowOf((AdapterView<?>) activity.findViewById(list)).performItemClick(row);
        idle();
    }

    static QuestionsActivity openTopic(MenuActivity menu, int row) {
        tapRow(menu, R.id.list, row);
        return next(menu, QuestionsActivity.class);
    }

    /** Picks a number in the Go-to grid that the go_to button opens. */
    static void goTo(Activity activity, int number) {
        click(activity, R.id.go_to);
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.goto_grid);
        // Positions are zero-based, so number 40 clicks position 39, and the id passed equals the
        // position.
        grid.performItemClick(grid.getAdapter().getView(number - 1, null, grid), number - 1, number - 1);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches contained text case-insensitively and the first match is
        // clicked; finding none throws, failing the test.
        found.get(0).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int colour(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    static int colourOf(int colour) {
        return app().getColor(colour);
    }

    static void swipe(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        // DOWN, a MOVE at the midpoint and UP over 80 ms at y = 100, sent through the activity;
        // 300 to 50 moves to the next question and 50 to 300 to the previous one.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    static String query(String database, String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            return DatabaseUtils.stringForQuery(db, sql, args);
        } finally {
            // The file is closed in finally even when the query throws, for example
            // SQLiteDoneException when no row comes back.
            db.close();
        }
    }
}
