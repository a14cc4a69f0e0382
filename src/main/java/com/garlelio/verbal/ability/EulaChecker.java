/*
 * Shows a license dialog once per app version code, remembering acceptance as a boolean in the
 * default SharedPreferences under "eula_" plus that code. While that flag is unset, each call
 * deletes the app's "Verbal_Ability.db" file before showing the dialog, so the local copy of that
 * database is gone until something recreates it. Accepting stores the flag. Declining finishes the
 * activity without storing it, so the deletion and the dialog repeat on the next call.
 */
package com.garlelio.verbal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;

public class EulaChecker {
    private static String databaseFileName = "Verbal_Ability.db";

    private Activity activity;
    private Context appContext;
    private String eulaKeyPrefix = "eula_";

    public EulaChecker(Activity context, Context appContext) {
        this.activity = context;
        this.appContext=appContext;
    }

    /**
     * Asks the package manager about this app's own package; if the lookup throws
     * NameNotFoundException, the stack trace is printed and null is returned.
     */
    private PackageInfo getPackageInfo2() {
        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Resolves the file in the app's database folder and deletes it only when it already exists.
     */
    public void deleteDatabase(){
        File fileName = appContext.getDatabasePath(databaseFileName);
        if (fileName.exists()) {
            appContext.deleteDatabase(databaseFileName);
        }
    }

    public void showEulaIfNeeded() {

        final PackageInfo versionInfo = getPackageInfo2();

        // One key per version code: for version code 12 the key is "eula_12", so every new version
        // code shows the dialog again.
        final String key = eulaKeyPrefix + versionInfo.versionCode;

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        boolean hasBeenShown = prefs.getBoolean(key, false);
        if (!hasBeenShown) {

            // The database is deleted as soon as the dialog is due, before the user chooses either
            // button.
            deleteDatabase();
            String title = activity.getString(R.string.app_name)
                    + " v" + versionInfo.versionName;
            String message = activity.getString(R.string.eula_text)
                    + activity.getString(R.string.updates);

            // setCancelable(false) stops Back or an outside tap from closing the dialog, so only
            // Accept or Decline can end it.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(R.string.accept,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    SharedPreferences.Editor editor = prefs
                                            .edit();
                                    editor.putBoolean(key, true);
                                    // commit() writes the flag synchronously before the dialog is
                                    // dismissed.
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.decline,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // No flag is saved, so the next call deletes the database and
                                    // shows the dialog again.
                                    activity.finish();
                                }
                            }).create().show();
        }
    }
}
