/*
 * Thin SQL wrappers over the inherited database handle: each method runs one statement against the
 * questions, Updates, Topics or Bookmarks table, and a question or bookmark is identified by its
 * Ques_id together with its Topic. Cursors handed back stay open for the caller to close.
 */
package com.garlelio.verbal.ability;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's two databases: Verbal_Ability.db (the questions table and the Updates record) and
 * User_Data.db (Bookmarks, and Topics with each topic's last read question). Every call works on
 * the connection that openDatabase opened.
 */
public class DbHelper extends AssetDatabaseHelper {

    // Version 2 gives a version-1 User_Data.db its Topics table in onUpgrade.
    private static final int DATABASE_VERSION = 2;

    public DbHelper(Context context, String name) {
        super(context, name, DATABASE_VERSION);
    }

    /**
     * stringForQuery returns the first column of the first row and throws SQLiteDoneException when
     * Updates has no row.
     */
    public String getUpdateDate() {
        return DatabaseUtils.stringForQuery(database, "SELECT Date FROM Updates", null);
    }

    public void finishUpdate() {
        ContentValues values = new ContentValues();
        // Locale.US keeps the digits ASCII on any device; the value is the device's local day, in
        // a year-month-day form that sorts correctly as text.
        values.put("Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // A null where clause rewrites every Updates row; with no row there, nothing is recorded.
        database.update("Updates", values, null, null);
    }

    public void insertQuestion(String topic, String id, String question, String option1, String option2,
                               String option3, String option4, String answer, String solution) {
        ContentValues values = new ContentValues();
        values.put("Topic", topic);
        values.put("Ques_id", id);
        values.put("Question", question);
        values.put("Option_1", option1);
        values.put("Option_2", option2);
        values.put("Option_3", option3);
        values.put("Option_4", option4);
        values.put("Answer", answer);
        values.put("Solution", solution);
        // Unlike insert, insertOrThrow raises SQLException when a constraint rejects the row
        // instead of returning -1.
        database.insertOrThrow("questions", null, values);
    }

    public String getQuestionId(String topic) {
        return DatabaseUtils.stringForQuery(database, "SELECT LastRead FROM Topics WHERE Topic = ?",
                new String[]{topic});
    }

    /**
     * Only an existing Topics row is changed; an unknown topic updates zero rows and adds none.
     */
    public void saveProgress(String topic, String questionId) {
        ContentValues values = new ContentValues();
        values.put("LastRead", questionId);
        database.update("Topics", values, "Topic = ?", new String[]{topic});
    }

    /**
     * All rows are read into the cursor's window here, so the cursor can still be moved and read
     * after the database is closed.
     */
    public Cursor getBookmarks() {
        Cursor cursor = database.rawQuery("SELECT Ques_id, Topic FROM Bookmarks", null);
        cursor.getCount();
        return cursor;
    }

    public void addBookmark(String questionId, String topic) {
        ContentValues values = new ContentValues();
        values.put("Ques_id", questionId);
        values.put("Topic", topic);
        // insert does not look for an existing pair, since isBookmarked answers that, and it
        // returns -1 rather than throwing if the table rejects the row.
        database.insert("Bookmarks", null, values);
    }

    public boolean isBookmarked(String questionId, String topic) {
        return DatabaseUtils.queryNumEntries(database, "Bookmarks", "Ques_id = ? AND Topic = ?",
                new String[]{questionId, topic}) > 0;
    }

    public void removeBookmark(String questionId, String topic) {
        database.delete("Bookmarks", "Ques_id = ? AND Topic = ?", new String[]{questionId, topic});
    }

    public int getRowCount(String table) {
        return (int) DatabaseUtils.queryNumEntries(database, table);
    }

    /**
     * The cursor is already on the question's row.
     */
    public Cursor getQuestion(String questionId, String topic) {
        Cursor cursor = database.rawQuery("SELECT * FROM questions WHERE Ques_id = ? AND Topic = ?",
                new String[]{questionId, topic});
        // With no matching row moveToFirst returns false and the cursor is still returned,
        // positioned before any row, so reading a column from it fails.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * True when the topic has no row whose Ques_id compares greater than the given one, so the
     * answer follows the column's own comparison rules.
     */
    public boolean isLastQuestion(String questionId, String topic) {
        return DatabaseUtils.queryNumEntries(database, "questions", "Topic = ? AND Ques_id > ?",
                new String[]{topic, questionId}) == 0;
    }

    public int getQuestionCount(String topic) {
        return (int) DatabaseUtils.queryNumEntries(database, "questions", "Topic = ?", new String[]{topic});
    }
}
