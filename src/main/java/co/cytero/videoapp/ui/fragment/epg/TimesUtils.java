/*
 * Formats epoch-millisecond timestamps for the program guide in the app's default locale. Program
 * slots get a short time, and the current moment gets weekday plus 12-hour time.
 */
package co.cytero.videoapp.ui.fragment.epg;

import co.cytero.extenstions.AndroidKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TimesUtils {

    private final static DateFormat currentDateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, AndroidKt.getDefaultLocal());
    static {
        // The weekday pattern is applied only when the locale's formatter is a SimpleDateFormat;
        // otherwise the plain short date format stays in use.
        if (currentDateFormatter instanceof SimpleDateFormat) {
            ((SimpleDateFormat) currentDateFormatter).applyPattern("EEE hh:mm a");
        }
    }


    private TimesUtils() {
    }

    public static String formatEpgTime(final long timestamp) {
        return DateFormat.getTimeInstance(DateFormat.SHORT,AndroidKt.getDefaultLocal()).format(timestamp);
    }

    public static String formatEpgCurrentTime(final long timestamp) {
        return currentDateFormatter.format(timestamp);
    }


}
