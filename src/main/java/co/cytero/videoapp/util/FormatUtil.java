/*
 * Turns video items, timestamps and durations into display text. Timestamps from the API are
 * parsed as UTC by the getInputSimpleDateFormat parsers, while shown dates use Android's medium
 * date and time formats for the application context, so they follow the device's locale and time
 * zone. Durations become clock strings such as "1:02:05" or compact ones such as "1h 2m", and
 * elapsed time becomes a plural-resource phrase. Every method builds its own formatter objects, so
 * no state is shared between calls.
 */
package co.cytero.videoapp.util;

import android.content.res.Resources;

import co.cytero.core.api.model.LiveEvent;
import co.cytero.core.api.model.VideoContentDetails;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.extenstions.AndroidKt;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FormatUtil {

    /**
     * The parser uses the default locale but is pinned to UTC, so a parsed instant does not depend
     * on the device's time zone. A new instance is built per call because SimpleDateFormat is not
     * thread-safe.
     */
    public static SimpleDateFormat getInputSimpleDateFormat(String pattern) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        inputSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return inputSimpleDateFormat;
    }

    public static SimpleDateFormat getInputSimpleDateFormat() {
        // The quoted 'Z' is matched as literal text rather than as a zone, so the UTC zone set in
        // the overload above is what gives the timestamp its meaning.
        return getInputSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * Produces "<medium date>, <time>" for the live event start, shown in the device's zone. It
     * returns an empty string when there is no live event, the start time is blank, parsing fails
     * (the error is logged), or the parsed instant is not after the epoch.
     */
    public static String formatExtraInfoForLiveEvent(VideoItem videoItem) {
        CyteroApplication app = CyteroApplication.getInstance();
        SimpleDateFormat dateFormat = getInputSimpleDateFormat();

        DateFormat dateString = android.text.format.DateFormat.getMediumDateFormat(app);
        DateFormat timeString = android.text.format.DateFormat.getTimeFormat(app);
        String extraInfo = "";

        LiveEvent liveEvent = videoItem.getLiveEvent();

        if (liveEvent != null && !liveEvent.getStartTime().isBlank()) {
            try {
                Date date = dateFormat.parse(liveEvent.getStartTime());
                long startMillis = date != null ? date.getTime() : 0;
                if (startMillis > 0) {
                    extraInfo = dateString.format(startMillis);
                    extraInfo = extraInfo + ", " + timeString.format(startMillis);
                }
            } catch (ParseException e) {
                DPLog.e(e, "Cannot parse live event start date");
            }
        }

        return extraInfo;
    }


    public static String formatExtraInfo(VideoItem videoItem) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
        // A zero-offset zone makes the H:mm:ss pattern print elapsed time instead of a local clock
        // time.
        SimpleTimeZone timeZone = new SimpleTimeZone(0, "Out Timezone");
        dateFormat.setTimeZone(timeZone);
        DateFormat dateString = android.text.format.DateFormat.getMediumDateFormat(CyteroApplication.getInstance());
        String outDate;
        String extraInfo = "";

        VideoContentDetails contentDetails = videoItem.getMContentDetails();
        if (contentDetails != null && contentDetails.mDurationInSec != null) {
            int millis = contentDetails.mDurationInSec.intValue() * 1000;
            outDate = dateFormat.format(millis);
            Calendar c = Calendar.getInstance(timeZone);
            c.setTimeInMillis(millis);
            // The hour is read in the same zero-offset zone, and when it is 0 the leading "0:" is
            // removed. For example, 3725 s formats as "1:02:05" and is kept, while 125 s formats
            // as "0:02:05" and becomes "02:05", with the minutes still zero-padded.
            if (c.get(Calendar.HOUR_OF_DAY) == 0) {
                outDate = outDate.replaceFirst("0:", "");
            }
        } else {
            outDate = "";
        }

        String publishDate = "";
        // The publish date is added only when the remote showPublishDate setting is on and the
        // item is not a live event.
        if (AppSettings.showPublishDate() && !videoItem.isLiveEvent()) {
            if (videoItem.getCreationDate() != null) {

                Date date = videoItem.getCreationDate();
                long startMillis = date.getTime();
                // Creation dates at or before the epoch are left out; the Calendar step hands back
                // the same millis it was given.
                if (startMillis > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startMillis);
                    publishDate = dateString.format(calendar.getTimeInMillis());
                }
            }
        }

        // With both parts present the result is "publish | duration"; otherwise it is whichever
        // single part is non-empty, or an empty string.
        if (!outDate.isEmpty() && !publishDate.isEmpty()) {
            extraInfo = String.format("%s | %s", publishDate, outDate);
        } else if (!publishDate.isEmpty()) {
            extraInfo = publishDate;
        } else if (!outDate.isEmpty()) {
            extraInfo = outDate;
        }

        return extraInfo;
    }

    /**
     * Same duration and date handling as formatExtraInfo, except that the publish date is included
     * whenever the creation date is after the epoch, whatever the showPublishDate setting and
     * whether or not the item is a live event.
     */
    public static String formatSubtitle(VideoItem videoItem) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
        SimpleTimeZone timeZone = new SimpleTimeZone(0, "Out Timezone");
        dateFormat.setTimeZone(timeZone);
        DateFormat dateString = android.text.format.DateFormat.getMediumDateFormat(CyteroApplication.getInstance());
        String outDate;
        String subtitle = "";

        VideoContentDetails contentDetails = videoItem.getMContentDetails();
        if (contentDetails != null && contentDetails.mDurationInSec != null) {
            int millis = contentDetails.mDurationInSec.intValue() * 1000;
            outDate = dateFormat.format(millis);
            Calendar c = Calendar.getInstance(timeZone);
            c.setTimeInMillis(millis);
            if (c.get(Calendar.HOUR_OF_DAY) == 0) {
                outDate = outDate.replaceFirst("0:", "");
            }
        } else {
            outDate = "";
        }

        String publishDate = "";
        if (videoItem.getCreationDate() != null) {

            Date date = videoItem.getCreationDate();
            long startMillis = date.getTime();
            if (startMillis > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startMillis);
                publishDate = dateString.format(calendar.getTimeInMillis());
            }
        }

        if (!outDate.isEmpty() && !publishDate.isEmpty()) {
            subtitle = String.format("%s | %s", publishDate, outDate);
        } else if (!publishDate.isEmpty()) {
            subtitle = publishDate;
        } else if (!outDate.isEmpty()) {
            subtitle = outDate;
        }

        return subtitle;
    }


    /**
     * Formats epoch milliseconds as a medium date in the device's zone and locale; with
     * includeTime it appends the time as "<date> at <time>".
     */
    public static String parseToDefaultDateFormat(long originDate, boolean includeTime) {
        String out = "";
        Date date = new Date(originDate);

        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(CyteroApplication.getInstance());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(CyteroApplication.getInstance());
        String dateString = dateFormat.format(date);

        if (includeTime) {
            String timeString = timeFormat.format(date);
            out = String.format("%s at %s", dateString, timeString);
        } else {
            out = dateString;
        }

        return out;
    }

    /**
     * Renders seconds as a clock in which hours appear only when non-zero and minutes are padded
     * only when hours are shown. For example, 3725 gives "1:02:05", 125 gives "2:05" and 5 gives
     * "0:05".
     */
    public static String formatTimeInSec(final long seconds) {

        final long hours = seconds / 3600;
        final long minutes = (seconds % 3600) / 60;
        final long secs = seconds % 60;

        final Locale locale = AndroidKt.getDefaultLocal();

        if (hours > 0) {
            return String.format(locale, "%d:%02d:%02d", hours, minutes, secs);
        }

        return String.format(locale, "%d:%02d", minutes, secs);
    }


    /**
     * Gives a compact length whose detail drops as it grows: 3725 gives "1h 2m" with the seconds
     * dropped, 754 gives "12m" because ten minutes or more drop the seconds, 125 gives "2m 5s" and
     * 45 gives "45s".
     */
    public static String formatSecondsToVideoInfoTime(final long seconds) {
        final long hours = seconds / 3600;
        final long minutes = (seconds % 3600) / 60;
        final long secs = seconds % 60;

        final Locale locale = AndroidKt.getDefaultLocal();

        if (hours > 0) {
            return String.format(locale, "%dh %dm", hours, minutes);
        }

        if (minutes >= 10) {
            return String.format(locale, "%dm", minutes);
        }

        if (minutes > 0) {
            return String.format(locale, "%dm %ds", minutes, secs);
        }

        return String.format(locale, "%ds", secs);
    }

    public static String formatTimeInMs(final long milliseconds) {
        // Integer division truncates, so 1999 ms counts as 1 s and gives "0:01".
        return formatTimeInSec(milliseconds / 1000);
    }

    public static String formatTimestampAsTimeAgo(Resources res, long timestamp) {
        // A timestamp in the future gives a negative delta, which rounds to zero or below in every
        // unit and so ends at the just-now string.
        long deltaMillis = System.currentTimeMillis() - timestamp;
        return formatTimeAgoForDelta(res, deltaMillis);
    }

    /**
     * Tries units from largest to smallest and returns the first whose rounded count is positive;
     * because it rounds rather than truncates, a unit is used from half of it upward. For example,
     * 200 days is 0.55 of a 365-day year, which rounds to 1 and gives the one-year string; 4 days
     * is 0.57 of a week and gives one week; under 30 seconds nothing rounds up.
     */
    private static String formatTimeAgoForDelta(Resources res, long delta) {
        // Each factor is a count of the TimeUnit it is used with, so years and months are
        // approximated as 365 and 30 days.
        int feed_weeks_filter_factor = 7;
        int feed_days_filter_factor = 1;
        int feed_hours_filter_factor = 1;
        int feed_minutes_filter_factor = 1;
        int feed_months_filter_factor = 30;
        int feed_years_filter_factor = 365;
        int timeStringNumber;
        if ((timeStringNumber = Math.round((float) delta / TimeUnit.DAYS.toMillis(feed_years_filter_factor))) > 0) {
            if (timeStringNumber == 1) {
                return res.getString(R.string.one_year_ago);
            } else {
                return res.getQuantityString(R.plurals.years_ago, timeStringNumber, timeStringNumber);
            }
        }
        if ((timeStringNumber = Math.round((float) delta / TimeUnit.DAYS.toMillis(feed_months_filter_factor))) > 0) {
            return res.getQuantityString(R.plurals.months_ago, timeStringNumber, timeStringNumber);
        }
        if ((timeStringNumber = Math.round((float) delta / TimeUnit.DAYS.toMillis(feed_weeks_filter_factor))) > 0) {
            return res.getQuantityString(R.plurals.weeks_ago, timeStringNumber, timeStringNumber);
        }
        if ((timeStringNumber = Math.round((float) delta / TimeUnit.DAYS.toMillis(feed_days_filter_factor))) > 0) {
            return res.getQuantityString(R.plurals.days_ago, timeStringNumber, timeStringNumber);
        }
        if ((timeStringNumber = Math.round((float) delta / TimeUnit.HOURS.toMillis(feed_hours_filter_factor))) > 0) {
            return res.getQuantityString(R.plurals.hours_ago, timeStringNumber, timeStringNumber);
        }
        if ((timeStringNumber = Math.round((float) delta / TimeUnit.MINUTES.toMillis(feed_minutes_filter_factor))) > 0) {
            // Counts of exactly 1 and 30 minutes use their own strings instead of the plural form.
            if (timeStringNumber == 1) {
                return res.getString(R.string.one_minute_ago);
            } else if (timeStringNumber == 30) {
                return res.getString(R.string.half_hour_ago);
            } else {
                return res.getQuantityString(R.plurals.minutes_ago, timeStringNumber, timeStringNumber);
            }
        }
        return res.getString(R.string.just_now);
    }
}
