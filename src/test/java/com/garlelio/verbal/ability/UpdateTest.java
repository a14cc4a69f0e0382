package com.garlelio.verbal.ability;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import updateserver.UpdateServer;

import static com.garlelio.verbal.ability.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** New questions from the update server (the replacement in stubs/, at the update.url setting). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String count(String topic) {
        return query("Verbal_Ability.db", "SELECT COUNT(*) FROM questions WHERE Topic = ?", topic);
    }

    @Test
    public void newQuestionsAreStoredEncryptedDatedAndNotifiedOnce() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HttpServer server = UpdateServer.start(URI.create(System.getProperty("update.url")).getPort(),
                Paths.get("stubs/updateserver/questions.tsv"));
        try {
            MenuActivity menu = startMenu();
            assertEquals("21", count("One Word Substitutes"));
            assertEquals("21", count("Spell Check"));
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            assertEquals(today, query("Verbal_Ability.db", "SELECT Date FROM Updates"));
            assertEquals(1, notifications().size());
            assertEquals(menu.getString(R.string.update_message),
                    notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            QuestionsActivity questions = openTopic(menu, 2);
            goTo(questions, 6);
            assertEquals("6/21", text(questions, R.id.ques_no));
            assertEquals("A person who works without pay", text(questions, R.id.Question));

            startMenu();
            assertEquals("21", count("One Word Substitutes"));
            assertEquals(1, notifications().size());
        } finally {
            server.stop(0);
        }
    }

    private static void startMenuAndFindTheDatabaseUnchanged() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startMenu();
        assertEquals("5", count("One Word Substitutes"));
        assertEquals("2026-01-01", query("Verbal_Ability.db", "SELECT Date FROM Updates"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void unreachableServerLeavesTheDatabase() {
        startMenuAndFindTheDatabaseUnchanged();
    }

    @Test
    public void newWithoutQuestionsLeavesTheDatabase() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("update.url")).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"new\":1}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            startMenuAndFindTheDatabaseUnchanged();
        } finally {
            server.stop(0);
        }
    }
}
