/*
 * Converts date strings from one caller-given pattern to another or to a relative-time phrase.
 * Both methods parse with a US-locale SimpleDateFormat and return an empty string when parsing
 * fails, so callers must treat "" as unparseable input.
 */
package com.dorrino.college.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    public static String parseDateTime(String startDate, String format, String outputFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        try {
            Date date = formatter.parse(startDate);
            // The US locale is used on both sides so month and day names match between input and
            // output patterns.
            SimpleDateFormat outFormatter = new SimpleDateFormat(outputFormat, Locale.US);
            return outFormatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRelativeTimeSpan(String startDate, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        try {
            Date date = formatter.parse(startDate);
            // DateUtils measures against the current clock, so a time parsed as two hours ago
            // yields text such as "2 hours ago".
            return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
