/*
 * Turns timestamp strings in the pattern below into Date values and then into relative-time text
 * such as "5 minutes ago". Both methods share one static formatter that uses the default locale,
 * and a string that does not match gives null.
 */
package com.telsanex.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.getDefault());

    public static Date parse(String date)
    {
        Date returnValue = null;

        try {
            // A ParseException is swallowed, so unparseable input returns null rather than
            // throwing.
            returnValue = dateFormat.parse(date);
        } catch (ParseException e) { }

        return returnValue;
    }

    public static CharSequence getRelativeTime(String date) {
        Date convertedDate = parse(date);
        if (convertedDate == null) {
            return null;
        } else {
            // Adds the default zone's raw offset, which ignores daylight saving; in a zone at
            // UTC+1 the time moves forward by 3,600,000 ms.
            long time = convertedDate.getTime() + TimeZone.getDefault().getRawOffset();

            return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), android.text.format.DateUtils.SECOND_IN_MILLIS);
        }
    }
}
