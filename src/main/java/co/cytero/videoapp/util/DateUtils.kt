package co.cytero.videoapp.util

import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /** Date of birth as the profile API takes it: yyyyMMdd, e.g. 19900131. */
    @JvmField
    val USER_DETAILS_DATE_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.US)

    /**
     * Parses an ISO 8601 date of the back end (e.g. 2024-05-01T18:30:00.000Z). Null for a blank
     * or unparsable text.
     */
    @JvmStatic
    fun parseDate(text: String?): Date? {
        if (text.isNullOrBlank()) return null
        return try {
            DateTime.parse(text).toDate()
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
