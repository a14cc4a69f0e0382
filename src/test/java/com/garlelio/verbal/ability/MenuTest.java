/*
 * Robolectric tests that launch MenuActivity and check what a user sees: the licence dialog and
 * its stored acceptance, the topic list, the layout at two screen widths, the info page, store and
 * share intents, the network check and the exit prompt. Robolectric gives each test a fresh
 * application, and Screens supplies the helpers that click views, press dialog buttons and drain
 * the main looper.
 */
package com.garlelio.verbal.ability;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garlelio.verbal.ability.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start and licence, the info page and the menu extras. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void startShowsLicenceOnceAndListsTopics() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // setup() runs the activity through to resumed, so the licence dialog raised at startup is
        // already the latest dialog.
        AlertDialog licence = dialog();
        assertTrue(licence.isShowing());
        assertEquals("Verbal Ability v1.2", shadowOf(licence).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting stores eula_12 as true in the default preferences; the declining test below
        // expects it to stay false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("eula_12", false));

        ListView list = menu.findViewById(R.id.list);
        // Twelve topics, with the two practice tests last at rows 10 and 11, the rows PracticeTest
        // taps.
        assertEquals(12, list.getCount());
        assertEquals("Synonyms", list.getItemAtPosition(0));
        assertEquals("Practice Test II", list.getItemAtPosition(11));

        Robolectric.buildActivity(MenuActivity.class).setup();
        // A second launch after acceptance must not raise another dialog, so the count of dialogs
        // shown during this test stays at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void declineFinishesTheApp() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("eula_12", false));
    }

    @Test
    public void newVersionShowsLicenceAgainAndCopiesQuestionsAfresh() {
        // An acceptance key from an earlier release, plus a stored database with its own Updates
        // row, set up an upgrade.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("eula_11", true).commit();
        SQLiteDatabase stored = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("Verbal_Ability.db"), null);
        stored.execSQL("CREATE TABLE Updates (Date TEXT)");
        stored.execSQL("INSERT INTO Updates VALUES ('stale')");
        stored.close();
        // Going offline keeps any download from touching the questions table, so the Date and the
        // count checked come only from the fresh copy.
        offline();

        Robolectric.buildActivity(MenuActivity.class).setup();
        assertTrue(dialog().isShowing());
        assertEquals("2026-01-01", query("Verbal_Ability.db", "SELECT Date FROM Updates"));
        assertEquals("131", query("Verbal_Ability.db", "SELECT COUNT(*) FROM questions"));
    }

    @Test
    @Config(qualifiers = "w320dp")
    public void narrowScreenHidesOtherAppsAndShrinksButtons() {
        MenuActivity menu = startMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.other).getVisibility());
        // At w320dp five buttons are expected at 45dp, converted here with the same density and
        // truncated by the int cast; at density 2 that is 90 px.
        int size = (int) (45 * menu.getResources().getDisplayMetrics().density);
        for (int id : new int[]{R.id.info, R.id.more, R.id.rate, R.id.share, R.id.bookmark}) {
            assertEquals(size, menu.findViewById(id).getLayoutParams().width);
            assertEquals(size, menu.findViewById(id).getLayoutParams().height);
        }
    }

    @Test
    @Config(qualifiers = "w400dp")
    public void wideScreenKeepsOtherAppsAndButtons() {
        MenuActivity menu = startMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.other).getVisibility());
        // At w400dp the buttons keep 52dp.
        assertEquals((int) (52 * menu.getResources().getDisplayMetrics().density), menu.findViewById(R.id.info).getLayoutParams().width);
    }

    @Test
    public void infoPageShowsTextPolicyShareAndBack() {
        MenuActivity menu = startMenu();
        click(menu, R.id.info);
        Infopage info = next(menu, Infopage.class);
        WebView page = info.findViewById(R.id.info_text);
        String html = shadowOf(page).getLastLoadData().data;
        // The WebView's last loadData call is expected to contain the info_text string resource.
        assertTrue(html.contains(info.getString(R.string.info_text)));
        assertTrue(html.contains("Compiled By"));
        assertEquals(16, page.getSettings().getDefaultFontSize());

        clickText(info, "Privacy Policy");
        assertEquals("http://www.developer.example/privacypolicy.html", started(info).getDataString());
        clickText(info, "Share");
        assertEquals(Intent.ACTION_CHOOSER, started(info).getAction());
        clickText(info, "Back");
        // Back finishes the info page instead of starting another activity.
        assertTrue(info.isFinishing());
    }

    @Test
    @Config(qualifiers = "w400dp")
    public void menuExtrasOpenStoreShareAndOtherApps() {
        MenuActivity menu = startMenu();
        click(menu, R.id.rate);
        assertEquals("market://details?id=com.garlelio.verbal.ability", started(menu).getDataString());
        click(menu, R.id.share);
        Intent share = started(menu).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.garlelio.verbal.ability"));
        click(menu, R.id.more);
        // The More button opens a dialog whose positive button leads to the publisher search in
        // the store.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://search?q=pub:Example Publisher", started(menu).getDataString());
        clickText(menu, "Logical Aptitude");
        assertEquals("market://details?id=com.garlelio.logical.aptitude", started(menu).getDataString());
        clickText(menu, "Quantitative Aptitude");
        assertEquals("market://details?id=com.garlelio.aptitude", started(menu).getDataString());
    }

    @Test
    @Config(qualifiers = "w400dp")
    public void otherAppsWithoutNetworkSaySo() {
        MenuActivity menu = startMenu();
        offline();
        clickText(menu, "Logical Aptitude");
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        // Resetting toasts makes the second assertion prove that the second link raised a toast of
        // its own.
        ShadowToast.reset();
        clickText(menu, "Quantitative Aptitude");
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        // A null next intent means neither link started anything while offline.
        assertNull(started(menu));
    }

    @Test
    public void backAsksBeforeExiting() {
        MenuActivity menu = startMenu();
        menu.onBackPressed();
        assertEquals("Do you want to exit application?", shadowOf(dialog()).getMessage().toString());
        // Declining the exit prompt leaves the menu running; accepting it finishes the activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }
}
