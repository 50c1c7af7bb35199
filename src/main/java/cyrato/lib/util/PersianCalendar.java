package cyrato.lib.util;

import java.util.Calendar;

/**
 * Jalali (Persian) date of a Gregorian calendar day. Month is 1-based.
 */
public class PersianCalendar {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int year;
    private int month;
    private int day;

    public PersianCalendar(Calendar calendar) {
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);
        // Days counted from a fixed epoch with Gregorian leap rules, then split into 33-year
        // Jalali cycles (12053 days), 4-year groups (1461 days) and years.
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
        year = (int) (-1595 + 33 * (days / 12053));
        days %= 12053;
        year += (int) (4 * (days / 1461));
        days %= 1461;
        if (days > 365) {
            year += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the next five 30.
        if (days < 186) {
            month = (int) (1 + days / 31);
            day = (int) (1 + days % 31);
        } else {
            month = (int) (7 + (days - 186) / 30);
            day = (int) (1 + (days - 186) % 30);
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
