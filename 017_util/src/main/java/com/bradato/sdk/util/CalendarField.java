package com.bradato.sdk.util;

import java.util.Calendar;

/**
 * A field of a date as the query language names it. MONTH counts from 1, WEEK is the week of the
 * year counted in whole weeks from January 1st, DAYOFWEEK runs from Sunday (1) to Saturday (7).
 */
public enum CalendarField {
    YEAR(Calendar.YEAR, 1),
    /**
     * With a step of 3, add moves by quarters. For example, Calendar.MONTH 4 gives 4 / 3 + 1 =
     * quarter 2.
     */
    QUARTER(Calendar.MONTH, 3) {
        @Override
        public int get(Calendar calendar) {
            return calendar.get(Calendar.MONTH) / 3 + 1;
        }
    },
    MONTH(Calendar.MONTH, 1) {
        @Override
        public int get(Calendar calendar) {
            // Calendar.MONTH counts from 0, so 1 is added.
            return calendar.get(Calendar.MONTH) + 1;
        }
    },
    WEEK(Calendar.DAY_OF_YEAR, 7) {
        @Override
        public int get(Calendar calendar) {
            // Days 1 to 7 are week 1 and day 8 starts week 2, whatever the locale's first day of
            // the week.
            return (calendar.get(Calendar.DAY_OF_YEAR) - 1) / 7 + 1;
        }
    },
    DAYOFYEAR(Calendar.DAY_OF_YEAR, 1),
    DAYOFMONTH(Calendar.DAY_OF_MONTH, 1),
    DAYOFWEEK(Calendar.DAY_OF_WEEK, 1),
    HOUR(Calendar.HOUR_OF_DAY, 1),
    MINUTE(Calendar.MINUTE, 1),
    SECOND(Calendar.SECOND, 1),
    MILLISECOND(Calendar.MILLISECOND, 1);

    private final int field;
    private final int step;

    CalendarField(int field, int step) {
        this.field = field;
        this.step = step;
    }

    /** This field's value in the calendar. */
    public int get(Calendar calendar) {
        return calendar.get(field);
    }

    /** Moves the calendar by the amount of this field's units. */
    public void add(Calendar calendar, int amount) {
        // The amount is in this field's units, so WEEK with 2 adds 14 days and QUARTER with 1 adds
        // 3 months.
        calendar.add(field, amount * step);
    }
}
