/*
 * Formats the current time with the caller's SimpleDateFormat pattern, always in the US locale.
 */
package ru.norvilio.norvilio.weight;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
