/*
 * Robolectric tests for studying topics: QuestionsActivity's first question and button states,
 * answer colouring, moving by Next, Previous, swipes and Go-to, bookmarks, saved progress and the
 * Ads log, the User_Data upgrade, Display_Solution and BookmarkActivity. Synonyms at row 0 has six
 * questions whose answers the tests assume, such as option 2 for question 1.
 */
package com.garlelio.verbal.ability;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.garlelio.verbal.ability.Screens.*;
import static org.junit.Assert.*;

/** Studying a topic, answering, moving, bookmarks, progress and solutions. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    @Test
    public void topicOpensWithDecryptedQuestionAndOptions() {
        QuestionsActivity questions = openTopic(startMenu(), 0);
        // The topic opens at its saved position, here question 1 of 6, so Previous is off and Next
        // is on.
        assertEquals("1/6", text(questions, R.id.ques_no));
        assertEquals("Choose the word nearest in meaning to ABUNDANT.", text(questions, R.id.Question));
        assertEquals("Plentiful", text(questions, R.id.option_2));
        assertFalse(questions.findViewById(R.id.Previous).isEnabled());
        assertTrue(questions.findViewById(R.id.Next).isEnabled());
        // Synonyms shows no solution button, unlike the topic at row 9 tested below.
        assertEquals(View.INVISIBLE, questions.findViewById(R.id.soln).getVisibility());
    }

    @Test
    public void rightAnswerTurnsGreenAndLocksTheOthers() {
        QuestionsActivity questions = openTopic(startMenu(), 0);
        click(questions, R.id.option_2);
        // The colour is checked on the option's container, option2, while the click goes to
        // option_2.
        assertEquals(colourOf(R.color.green), colour(questions, R.id.option2));
        assertFalse(questions.findViewById(R.id.option_1).isClickable());
        assertFalse(questions.findViewById(R.id.option_4).isClickable());
    }

    @Test
    public void wrongAnswerTurnsRedThenShowsTheRightOne() {
        QuestionsActivity questions = openTopic(startMenu(), 0);
        click(questions, R.id.option_3);
        assertEquals(colourOf(R.color.red), colour(questions, R.id.option3));
        // Right after a wrong pick only the chosen container is red; the right one turns green
        // once 500 ms of looper time pass.
        assertEquals(colourOf(R.color.turqoise), colour(questions, R.id.option2));
        advance(Duration.ofMillis(500));
        assertEquals(colourOf(R.color.green), colour(questions, R.id.option2));
        assertFalse(questions.findViewById(R.id.option_2).isClickable());
    }

    @Test
    public void buttonsSwipesAndGoToMoveBetweenQuestions() {
        QuestionsActivity questions = openTopic(startMenu(), 0);
        click(questions, R.id.Next);
        assertEquals("2/6", text(questions, R.id.ques_no));
        assertEquals("Choose the word nearest in meaning to FRAGILE.", text(questions, R.id.Question));
        click(questions, R.id.Previous);
        assertEquals("1/6", text(questions, R.id.ques_no));
        // A leftward swipe (300 to 50) moves forward and a rightward one moves back.
        swipe(questions, 300, 50);
        assertEquals("2/6", text(questions, R.id.ques_no));
        swipe(questions, 50, 300);
        assertEquals("1/6", text(questions, R.id.ques_no));
        goTo(questions, 6);
        assertEquals("6/6", text(questions, R.id.ques_no));
        assertFalse(questions.findViewById(R.id.Next).isEnabled());
    }

    @Test
    public void bookmarkIsAddedOnceThenExists() {
        QuestionsActivity questions = openTopic(startMenu(), 0);
        click(questions, R.id.bm);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        click(questions, R.id.bm);
        // The second tap is only reported, and the table keeps a single row for the pair.
        assertEquals("Bookmark exists", ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("User_Data.db", "SELECT COUNT(*) FROM Bookmarks WHERE Topic = 'Synonyms' AND Ques_id = '1'"));
    }

    @Test
    public void bookmarkThenNextStaysInTheTopic() {
        QuestionsActivity questions = openTopic(startMenu(), 0);
        click(questions, R.id.bm);
        click(questions, R.id.Next);
        // Bookmarking must not move the view out of Synonyms: Next shows question 2 of the same
        // topic.
        assertEquals("Choose the word nearest in meaning to FRAGILE.", text(questions, R.id.Question));
    }

    @Test
    public void backSavesProgressAndEveryThirdTopicAsksForAnAd() {
        MenuActivity menu = startMenu();
        QuestionsActivity questions = openTopic(menu, 1);
        click(questions, R.id.Next);
        click(questions, R.id.Next);
        // Back on question 3 of row 1's topic saves that position and finishes the screen.
        questions.onBackPressed();
        assertTrue(questions.isFinishing());
        // One log line under the Ads tag is expected after the first topic is left, and a second
        // once a third topic has been opened.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        openTopic(menu, 2);
        questions = openTopic(menu, 1);
        // Reopening the topic resumes at the saved question, 3 of 5.
        assertEquals("3/5", text(questions, R.id.ques_no));
        assertEquals("Choose the word opposite in meaning to EXPAND.", text(questions, R.id.Question));
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void versionOneUserDataGetsItsTopics() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("User_Data.db"), null);
        old.execSQL("CREATE TABLE Bookmarks ('Ques_id' CHAR, 'Topic' CHAR)");
        // A version-1 file holding only Bookmarks makes the first open take the upgrade path that
        // adds Topics.
        old.setVersion(1);
        old.close();
        QuestionsActivity questions = openTopic(startMenu(), 4);
        assertEquals("1/5", text(questions, R.id.ques_no));
        // After the upgrade ten topic rows exist, each starting at question 1.
        assertEquals("10", query("User_Data.db", "SELECT COUNT(*) FROM Topics WHERE LastRead = '1'"));
    }

    @Test
    public void solutionShowsQuestionAndSolutionAndMovesOn() {
        QuestionsActivity questions = openTopic(startMenu(), 9);
        // Row 9 is Verbal Analogies, whose questions carry a visible solution button.
        assertEquals(View.VISIBLE, questions.findViewById(R.id.soln).getVisibility());
        click(questions, R.id.soln);
        Display_Solution solution = next(questions, Display_Solution.class);
        assertEquals("Pen : Write :: Knife : ?", text(solution, R.id.Question));
        assertEquals("A pen is used to write; in the same way a knife is used to cut.", text(solution, R.id.Solution));
        click(solution, R.id.Next);
        Intent following = started(solution);
        // Next on the solution page starts the following question of the same topic through the
        // Ques_id and Topic extras.
        assertEquals("2", following.getStringExtra("Ques_id"));
        assertEquals("Verbal Analogies", following.getStringExtra("Topic"));

        goTo(questions, 5);
        click(questions, R.id.soln);
        // On the topic's last question, 5, the solution page hides Next.
        assertEquals(View.INVISIBLE, next(questions, Display_Solution.class).findViewById(R.id.Next).getVisibility());
    }

    @Test
    public void solutionButtonsShareBookmarkScratchRateAndMoreApps() {
        QuestionsActivity questions = openTopic(startMenu(), 7);
        click(questions, R.id.soln);
        Display_Solution solution = next(questions, Display_Solution.class);
        click(solution, R.id.share);
        Intent share = started(solution).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the solution under a Solution heading.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Solution:\n\n'Each' is singular"));
        click(solution, R.id.bookmark);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        click(solution, R.id.bookmark);
        assertEquals("Bookmark exists", ShadowToast.getTextOfLatestToast());
        click(solution, R.id.scratch);
        assertEquals(ScratchActivity.class.getName(), started(solution).getComponent().getClassName());
        click(solution, R.id.formula);
        // The formula button leads to this app's store page.
        assertEquals("market://details?id=com.garlelio.verbal.ability", started(solution).getDataString());
    }

    @Test
    public void bookmarksWithNoneLeftIgnoreAnOptionTap() {
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        // Started directly with no bookmarks, the page toasts and has nothing to answer.
        assertEquals("No Bookmarks", ShadowToast.getTextOfLatestToast());
        click(bookmarks, R.id.option_1);
        advance(Duration.ofMillis(500));
        // The option tap has no answer to check, so after 500 ms the container is still turquoise.
        assertEquals(colourOf(R.color.turqoise), colour(bookmarks, R.id.option1));
    }

    @Test
    public void bookmarksPageAnswerRemoveAndShare() {
        MenuActivity menu = startMenu();
        click(menu, R.id.bookmark);
        assertEquals("No Bookmarks", ShadowToast.getTextOfLatestToast());
        // The menu toasts instead of starting BookmarkActivity while the list is empty.
        assertNull(started(menu));

        QuestionsActivity questions = openTopic(menu, 0);
        click(questions, R.id.bm);
        goTo(questions, 3);
        // Bookmarks questions 1 and 3 of Synonyms, in that order.
        click(questions, R.id.bm);
        click(menu, R.id.bookmark);
        BookmarkActivity bookmarks = next(menu, BookmarkActivity.class);
        assertEquals("1/2", text(bookmarks, R.id.ques_no));
        assertEquals("Choose the word nearest in meaning to ABUNDANT.", text(bookmarks, R.id.Question));
        assertEquals(View.INVISIBLE, bookmarks.findViewById(R.id.soln).getVisibility());
        swipe(bookmarks, 300, 50);
        assertEquals("2/2", text(bookmarks, R.id.ques_no));
        assertEquals("Choose the word nearest in meaning to CANDID.", text(bookmarks, R.id.Question));
        // The second of two bookmarks is the last, so Next is disabled.
        assertFalse(bookmarks.findViewById(R.id.Next).isEnabled());

        click(bookmarks, R.id.option_1);
        assertEquals(colourOf(R.color.red), colour(bookmarks, R.id.option1));
        advance(Duration.ofMillis(500));
        // After 500 ms the right option, option 3, turns green.
        assertEquals(colourOf(R.color.green), colour(bookmarks, R.id.option3));

        click(bookmarks, R.id.bm);
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        // Tapping bm on this page removes the current bookmark, leaving one row.
        assertEquals("1", query("User_Data.db", "SELECT COUNT(*) FROM Bookmarks"));
        click(bookmarks, R.id.go_to);
        // On this page the go_to id starts a share chooser instead of opening the Go-to grid.
        assertEquals(Intent.ACTION_CHOOSER, started(bookmarks).getAction());
    }
}
