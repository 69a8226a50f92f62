/*
 * Stores the date parts as plain ints, filled by parseDate or the setters, and formats them back
 * as zero-padded text for the date, the time or both. The hash, like equality, uses only year,
 * month and day. So two dates on the same day but at different hours match as keys in a HashMap or
 * HashSet.
 */
package com.tortavo.classmainsdk.bean;

import java.util.Locale;

/**
 * A date with an optional time of day. Two dates are equal when their day is the same. A date made
 * with no arguments is empty until its parts are set.
 */
public class XYDate {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public XYDate() {
    }

    public XYDate(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public XYDate(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    /** Reads "yyyy-MM-dd", optionally followed by " HH:mm:ss". */
    public void parseDate(String text) {
        // Splitting on '-', ' ' and ':' gives three parts for a date alone and six with a time.
        // Parts 3 and 4 become hour and minute, and each defaults to 0 when absent. Fewer than
        // three parts, or a non-numeric one, throws, and any fields already assigned keep their
        // new values.
        String[] parts = text.trim().split("[- :]");
        year = Integer.parseInt(parts[0]);
        month = Integer.parseInt(parts[1]);
        day = Integer.parseInt(parts[2]);
        hour = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
        minute = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
    }

    public boolean isEmpty() {
        // Year 0 marks the no-argument state because int fields start at 0. A date parsed or set
        // with year 0 also counts as empty.
        return year == 0;
    }

    /** "yyyy-MM-dd". */
    public String getDateStr() {
        // Locale.US keeps ASCII digits on any device locale. Year 7, month 3, day 5 gives
        // "0007-03-05".
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** "yyyy-MM-dd HH:mm". */
    public String getDateYMDHM() {
        return getDateStr() + " " + getDateHM();
    }

    /** "HH:mm". */
    public String getDateHM() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XYDate)) {
            return false;
        }
        XYDate other = (XYDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // The day goes in the last two decimal digits and the month in the two before it, so equal
        // dates always hash alike. Year 12, month 3, day 5 gives (1203 * 100) + 5 = 120305.
        return (year * 100 + month) * 100 + day;
    }
}
