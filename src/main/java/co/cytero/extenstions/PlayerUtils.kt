/*
 * Formats a playback position in milliseconds as clock text. The first method writes into a
 * StringBuilder and Formatter that the caller supplies. The second creates its own and also builds
 * spoken-style text from plural resources. Both map the player's unset-time marker to zero, keep
 * the sign as a "-" prefix, add the ad-break time to the absolute value, and leave out the hours
 * field when it is zero.
 */
package co.cytero.extenstions

import android.annotation.SuppressLint
import android.content.res.Resources
import co.cytero.videoapp.R
import java.util.Formatter
import java.util.Locale

object PlayerUtils {
    /**
     * Example: 3,725,000 ms is 3725 s, which gives "1:02:05"; 65,000 ms gives "01:05". The
     * Formatter must write into the given builder for the returned text to hold only this time.
     */
    fun getStringForTime(
        builder: StringBuilder,
        formatter: java.util.Formatter,
        timeMs: Long,
        adBreaksTimeMs: Long = 0
    ): String {
        var timeMs = timeMs
        // Player marker for an unset time
        if (timeMs == -9223372036854775807L) {
            timeMs = 0
        }
        val prefix = if (timeMs < 0) "-" else ""
        // The ad-break time is added after the absolute value is taken, so for a negative time it
        // makes the shown length larger rather than pulling it toward zero.
        timeMs = Math.abs(timeMs) + adBreaksTimeMs
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        // Formatter appends, so without this reset a reused builder would return earlier times
        // joined in front of this one.
        builder.setLength(0)
        return if (hours > 0)
            formatter.format("%s%d:%02d:%02d", prefix, hours, minutes, seconds).toString()
        else
            formatter.format("%s%02d:%02d", prefix, minutes, seconds).toString()
    }

    @SuppressLint("DefaultLocale")
    fun getStringForTimeWithAccessibility(
        res : Resources,
        timeMs: Long,
        adBreaksTimeMs: Long = 0,
        locale: Locale = Locale.getDefault()
    ): TimeWithAccessibility {
        val accessBuilder = StringBuilder()
        val builder = StringBuilder()
        val formatter = Formatter(builder, locale)

        var timeMs = timeMs
        // Player marker for an unset time
        if (timeMs == -9223372036854775807L) {
            timeMs = 0
        }
        val prefix = if (timeMs < 0) "-" else ""
        timeMs = Math.abs(timeMs) + adBreaksTimeMs
        val totalSeconds = timeMs / 1000
        val seconds = (totalSeconds % 60).toInt()
        val minutes = (totalSeconds / 60 % 60).toInt()
        val hours = (totalSeconds / 3600).toInt()
        // Zero-valued parts are skipped, so any time under one second gives an empty accessibility
        // string. The parts are appended with no separator, and the minus sign never appears in
        // this text.
        if (hours > 0)
        {
            accessBuilder.append(res.getQuantityString(R.plurals.hours, hours, hours))
        }
        if (minutes > 0)
        {
            accessBuilder.append(res.getQuantityString(R.plurals.minutes, minutes, minutes))
        }
        if (seconds > 0)
        {
            accessBuilder.append(res.getQuantityString(R.plurals.seconds, seconds, seconds))
        }
        val accessibility = accessBuilder.toString()
        val time = if (hours > 0)
            formatter.format(
                "%s%d:%02d:%02d",
                prefix,
                hours,
                minutes,
                seconds
            ).toString()
        else
            formatter.format(
                "%s%02d:%02d",
                prefix,
                minutes,
                seconds
            ).toString()
        return TimeWithAccessibility(time, accessibility)
    }

    data class TimeWithAccessibility(
        val time: String,
        val accessibility: String
    )

}
