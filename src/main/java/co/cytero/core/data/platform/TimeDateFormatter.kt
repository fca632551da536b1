/*
 * Formats millisecond timestamps as localized text. Time and date use formatters built once from
 * the context, which follow the user's settings such as 12- or 24-hour time. The short weekday and
 * the combined date-time are built on each call from the default locale, so they follow locale
 * changes but not the context's time-format setting.
 */
package co.cytero.core.data.platform

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

interface TimeDateFormatter {

    fun formatTime(timestamp: Long): String

    fun formatDate(timestamp: Long): String

    fun formatDateTime(timestamp: Long, typeDate: Type, typeTime: Type): String

    fun shortDay(timestamp: Long): String

    enum class Type {
        Short,
        Medium,
        Full
    }

    class Impl(context: Context) : TimeDateFormatter {

        /**
         * Built in the constructor, so this instance does not see later changes to the user's time
         * format.
         */
        private val timeFormatter = DateFormat.getTimeFormat(context)
        private val dateFormatter = DateFormat.getDateFormat(context)

        override fun formatTime(timestamp: Long): String {
            return timeFormatter.format(timestamp)
        }

        override fun formatDate(timestamp: Long): String {
            return dateFormatter.format(timestamp)
        }

        override fun shortDay(timestamp: Long): String {
            // getBestDateTimePattern adapts the abbreviated-weekday skeleton to the default
            // locale's ordering and punctuation.
            return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE"), timestamp).toString()
        }

        override fun formatDateTime(timestamp: Long, typeDate: Type, typeTime: Type): String {
            val format = SimpleDateFormat.getDateTimeInstance(typeToStyle(typeDate), typeToStyle(typeTime), Locale.getDefault())
            return format.format(timestamp)
        }

        /**
         * Maps each Type one-to-one onto the matching java.text.DateFormat style constant.
         */
        private fun typeToStyle(type: Type): Int {
            return when (type) {
                Type.Short -> SimpleDateFormat.SHORT
                Type.Medium -> SimpleDateFormat.MEDIUM
                Type.Full -> SimpleDateFormat.FULL
            }
        }
    }

}
