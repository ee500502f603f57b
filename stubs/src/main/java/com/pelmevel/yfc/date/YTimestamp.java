// Stand-in for the order-management server's API: a date and time with its offset, over java.time.
package com.pelmevel.yfc.date;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

public class YTimestamp implements Comparable<YTimestamp> {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private OffsetDateTime value;

    private YTimestamp(OffsetDateTime value) {
        this.value = value;
    }

    /** ISO date-time; one without an offset is taken in this machine's zone. */
    public static YTimestamp newTimestamp(String text) {
        TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, OffsetDateTime::from, LocalDateTime::from);
        return new YTimestamp(parsed instanceof OffsetDateTime ? (OffsetDateTime) parsed
                : ((LocalDateTime) parsed).atZone(ZoneId.systemDefault()).toOffsetDateTime());
    }

    public static YTimestamp newMutableTimestamp(YTimestamp timestamp) {
        return new YTimestamp(timestamp.value);
    }

    /** Changes this timestamp in place. */
    public void addHours(double hours) {
        value = value.plusNanos(Math.round(hours * 3_600_000_000_000L));
    }

    public boolean lte(YTimestamp other) {
        return compareTo(other) <= 0;
    }

    /** By instant. */
    @Override
    public int compareTo(YTimestamp other) {
        return value.toInstant().compareTo(other.value.toInstant());
    }

    public YDate getYDate() {
        return new YDate(value.toLocalDate());
    }

    public YTime getYTime() {
        return new YTime(value.toLocalTime());
    }

    /** 1 = Sunday ... 7 = Saturday. */
    public int getDayOfWeek() {
        return value.getDayOfWeek().getValue() % 7 + 1;
    }

    @Override
    public String toString() {
        return FORMAT.format(value);
    }
}
