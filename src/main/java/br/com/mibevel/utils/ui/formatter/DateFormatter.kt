/*
 * Turns date strings and Date values into locale-aware display text, and reads strings back into
 * Date values. A string is read by parse according to an InputFormat and then passed to the Date
 * overload of format. That overload either uses a DateFormat from getDateFormatForType or builds
 * its text from several single-part results. Each call gets its locale from LocaleHelper, and no
 * state is kept between calls. Comparisons by day use Joda-Time, with both instants cut back to
 * the start of the day.
 */
package br.com.mibevel.utils.ui.formatter

import android.content.Context
import android.util.Log
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.format.ISODateTimeFormat

object DateFormatter {

    /**
     * Each non-ISO value is read with the same locale DateFormat that format uses for the Type of
     * the same name, so input must match that output.
     */
    enum class InputFormat {
        ISO8601,
        DATE_ONLY_PRETTY,
        DATE_ONLY_PRETTY_SMALL,
        DATE_ONLY,
        TIME_ONLY
    }


    /**
     * The four single-part types map straight to a DateFormat, the "at" types join two of those
     * through a string resource, and DATE_TEXT depends on how many days ago the date is.
     */
    enum class Type {
        DATE_TIME,
        DATE_at_TIME,
        DATE_ONLY,
        TIME_ONLY,
        DATE_ONLY_PRETTY,
        DATE_PRETTY_at_TIME, DATE_ONLY_PRETTY_SMALL,
        DATE_PRETTY_SMALL_at_TIME, ISO8601, DATE_TEXT
    }

    @JvmStatic
    @JvmOverloads
    fun format(context: Context, date: String, type: Type = Type.DATE_ONLY_PRETTY_SMALL,
        from: InputFormat = InputFormat.ISO8601): String {
        // A string that cannot be parsed gives null, which the Date overload turns into an empty
        // string instead of throwing.
        val d = parse(context, date, from)
        return format(context, d, type)
    }

    @JvmStatic
    fun format(context: Context, date: Date?, type: Type = Type.DATE_ONLY_PRETTY_SMALL): String {
        return when {
            date == null -> ""
            type in listOf(Type.DATE_ONLY_PRETTY, Type.DATE_ONLY,
                Type.DATE_ONLY_PRETTY_SMALL, Type.TIME_ONLY) -> {
                getDateFormatForType(context, type).format(date)
            }
            // Joins the short date and short time with a single space.
            type == Type.DATE_TIME -> "${format(context, date, Type.DATE_ONLY)} ${format(context, date, Type.TIME_ONLY)}"
            type == Type.DATE_TEXT -> compareDateToToday(context, date)
            type == Type.DATE_at_TIME -> context.getString(
                R.string.something_at_something,
                format(context, date, Type.DATE_ONLY),
                format(context, date, Type.TIME_ONLY))
            type == Type.DATE_PRETTY_at_TIME -> context.getString(
                R.string.something_at_something,
                format(context, date, Type.DATE_ONLY_PRETTY),
                format(context, date, Type.TIME_ONLY))
            type == Type.DATE_PRETTY_SMALL_at_TIME -> context.getString(
                R.string.something_at_something,
                format(context, date, Type.DATE_ONLY_PRETTY_SMALL),
                format(context, date, Type.TIME_ONLY))
            // Prints from epoch milliseconds in the default time zone, with milliseconds and the
            // zone offset included.
            type == Type.ISO8601 -> ISODateTimeFormat.dateTime().print(date.time)
            else -> DateFormat.getDateInstance(DateFormat.FULL,
                LocaleHelper.get(context)).format(date)

        }
    }

    @JvmStatic
    @JvmOverloads
    fun parse(context: Context, date: String, format: InputFormat = InputFormat.ISO8601): Date? {
        // Any exception from the chosen parser is logged and turned into null, so callers must
        // handle a null Date.
        try {
            return when (format) {
                // Accepts a date with or without a time part, and input with no offset is read in
                // the default zone.
                InputFormat.ISO8601 -> ISODateTimeFormat.dateOptionalTimeParser()
                    .parseDateTime(date).toDate()
                InputFormat.DATE_ONLY -> getDateFormatForType(context, Type.DATE_ONLY).parse(date)
                InputFormat.DATE_ONLY_PRETTY -> getDateFormatForType(
                    context,
                    Type.DATE_ONLY_PRETTY).parse(date)
                InputFormat.DATE_ONLY_PRETTY_SMALL -> getDateFormatForType(
                    context,
                    Type.DATE_ONLY_PRETTY_SMALL).parse(date)
                InputFormat.TIME_ONLY -> getDateFormatForType(context, Type.TIME_ONLY).parse(date)
            }
        } catch (e: Exception) {
            Log.e(DateFormatter::class.java.simpleName, "Error while parsing date \"$date\"")
            return null
        }
    }

    @JvmStatic
    fun isToday(date: Date?): Boolean {
        if (date == null) {
            return false
        }
        // Midnight truncation leaves out the time of day: now at 23:00 and a date at 01:00 the
        // next day gives 1.
        val days = Days.daysBetween(
            DateTime.now().withTimeAtStartOfDay(),
            DateTime(date).withTimeAtStartOfDay())

        return days.days == 0
    }

    @JvmStatic
    fun isFuture(date: Date?): Boolean {
        if (date == null) {
            return false
        }
        val days = Days.daysBetween(
            DateTime.now().withTimeAtStartOfDay(),
            DateTime(date).withTimeAtStartOfDay())

        // A later hour on the current day gives 0, so it is not counted as future.
        return days.days > 0
    }

    /**
     * Builds a new DateFormat on each call, and any type other than the three named ones gets the
     * short date style.
     */
    private fun getDateFormatForType(context: Context, type: Type): DateFormat {
        return when (type) {
            Type.DATE_ONLY_PRETTY -> DateFormat.getDateInstance(DateFormat.FULL,
                LocaleHelper.get(context))
            Type.DATE_ONLY_PRETTY_SMALL -> DateFormat.getDateInstance(DateFormat.LONG,
                LocaleHelper.get(context))
            Type.TIME_ONLY -> DateFormat.getTimeInstance(DateFormat.SHORT,
                LocaleHelper.get(context))
            else -> {
                val format = DateFormat.getDateInstance(DateFormat.SHORT, LocaleHelper.get(context))
                // Only a SimpleDateFormat exposes a pattern that can be rewritten: for example
                // "dd/MM/yy" becomes "dd/MM/yyyy".
                if (format is SimpleDateFormat) {
                    // Always show the full four-digit year
                    format.applyPattern(format.toPattern().replace(Regex("y+"), "yyyy"))
                }
                format
            }

        }
    }

    /**
     * The date comes first and now second, so past dates give positive counts and future dates
     * give negative ones.
     */
    private fun compareDateToToday(context: Context, date: Date): String {
        // Number of whole days that have passed since the given date
        val days = Days.daysBetween(
            DateTime(date).withTimeAtStartOfDay(),
            DateTime.now().withTimeAtStartOfDay())
        return when (days.days) {
            0 -> context.getString(R.string.label_today)
            1 -> context.getString(R.string.label_yesterday)
            // Two to seven days back use the counted label, while eight or more days, or any
            // future date, fall through to the short date.
            2, 3, 4, 5, 6, 7 -> context.getString(R.string.label_some_days_ago, days.days)
            else -> format(context, date, Type.DATE_ONLY)
        }
    }
}
