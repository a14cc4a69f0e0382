/*
 * Stateless helpers over the platform: the configured screen width in dp, the OS release as a
 * number, the physical screen diagonal in inches, and one column's text from a cursor row.
 */
package com.garlelio.verbal.ability;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * The device's release as a number: "4.2.2" gives 4.2 and "15" gives 15.
     */
    public static double getAndroidVersion(Context context) {
        // The pattern is anchored at the start and keeps the major number with at most one dotted
        // part, so a release with no leading digit yields 0.
        Matcher release = Pattern.compile("^\\d+(\\.\\d+)?").matcher(Build.VERSION.RELEASE);
        return release.find() ? Double.parseDouble(release.group()) : 0;
    }

    public static double getScreenSizeInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each side in inches is pixels over dots per inch, so 1080 by 1920 at 480 dpi gives 2.25
        // and 4, a diagonal of about 4.59.
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }

    /**
     * The text of the named column in the cursor's current row.
     */
    public static String getColumnValue(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
