// Stand-in for the order-management server's API: a calendar date, over java.time.
package com.pelmevel.yfc.date;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YDate implements Comparable<YDate> {
    private static final Pattern LEADING_DATE = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private final LocalDate value;

    YDate(LocalDate value) {
        this.value = value;
    }

    /** Reads the leading yyyy-M-d; a zone suffix such as -05:00 or Z is ignored. */
    public static YDate newDate(String text) {
        Matcher m = LEADING_DATE.matcher(text);
        if (!m.find()) {
            throw new IllegalArgumentException("Not a date: " + text);
        }
        return new YDate(LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
    }

    public static YDate newDate(YDate date, int days) {
        return new YDate(date.value.plusDays(days));
    }

    public static YDate newMutableDate(YDate date, int days) {
        return newDate(date, days);
    }

    public boolean lte(YDate other) {
        return compareTo(other) <= 0;
    }

    /** Days from this date to other. */
    public int diffDays(YDate other) {
        return (int) ChronoUnit.DAYS.between(value, other.value);
    }

    @Override
    public int compareTo(YDate other) {
        return value.compareTo(other.value);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
