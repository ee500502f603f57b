// Stand-in for the order-management server's API: a time of day, over java.time.
package com.pelmevel.yfc.date;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class YTime implements Comparable<YTime> {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");
    private final LocalTime value;

    YTime(LocalTime value) {
        this.value = value;
    }

    public static YTime getYTime(String text) {
        return new YTime(LocalTime.parse(text, FORMAT));
    }

    public boolean lt(YTime other) {
        return compareTo(other) < 0;
    }

    public boolean lte(YTime other) {
        return compareTo(other) <= 0;
    }

    @Override
    public int compareTo(YTime other) {
        return value.compareTo(other.value);
    }

    @Override
    public String toString() {
        return FORMAT.format(value);
    }
}
