/*
 * Single-method callback through which P70Calender hands back a pick, just before the popup
 * dismisses itself.
 */
package com.selnevik.p70;

/**
 * Receives the day or range picked in P70Calender. Months run 1 to 12. A single day comes with
 * endDay -1 and its own month and year as the end.
 */
public interface ICalenderCallback {
    void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear);
}
