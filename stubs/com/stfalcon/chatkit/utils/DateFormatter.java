/* Stand-in for chatkit's DateFormatter: day checks and time formats for chat dates. */
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateFormatter {

    public enum Template {
        TIME("HH:mm");

        private final String pattern;

        Template(String pattern) { this.pattern = pattern; }
    }

    /**
     * A null date throws here, unlike chatkit, which returns an empty string.
     */
    public static String format(Date date, Template template) {
        return new SimpleDateFormat(template.pattern).format(date);
    }

    public static boolean isToday(Date date) { return isDaysAgo(date, 0); }

    public static boolean isYesterday(Date date) { return isDaysAgo(date, 1); }

    private static boolean isDaysAgo(Date date, int days) {
        Calendar day = Calendar.getInstance(), other = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
