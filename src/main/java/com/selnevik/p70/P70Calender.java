/*
 * Keeps the shown month in a Calendar pinned to day 1, and the marked span as two keys of the form
 * year*10000 + month*100 + day, whose integer order matches date order. showMonth rebuilds the
 * grid from scratch on every change: a header of localized short weekday names, blank cells up to
 * the first weekday, then one tagged TextView per day that routes taps back to onClick.
 * onDayPicked either records a range begin and redraws, or decodes the keys back into day, month
 * and year for the callback and dismisses.
 */
package com.selnevik.p70;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month calendar popup. The arrows page through the months. With the three-day constructor a tap
 * on a day reports that day; with the range constructor the first tap marks the begin and the
 * second reports the range, earlier day first (the same day twice reports that day). Days are
 * reported through ICalenderCallback, months 1 to 12, and the popup closes. The given begin and
 * end, -1 when none, are shown marked and open the calendar at their month.
 */
public class P70Calender extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private ICalenderCallback mCallback;
    private boolean mRange;
    private View mMenuView;
    private TextView month_tv;
    private LinearLayout days_llt;
    /** The shown month, at its first day. */
    private Calendar mShown = Calendar.getInstance();
    /** Marked days as year * 10000 + month * 100 + day, -1 when none. */
    private int mBegin = -1, mEnd = -1;
    /**
     * False until the first tap in range mode; the begin and end given to the constructor only
     * mark days, and that tap replaces them.
     */
    private boolean mBeginPicked = false;

    public P70Calender(Context context, ICalenderCallback callback, int beginDay, int beginMonth, int beginYear) {
        this(context, callback, false, beginDay, beginMonth, beginYear, -1, -1, -1);
    }

    public P70Calender(Context context, ICalenderCallback callback, int beginDay, int beginMonth, int beginYear,
            int endDay, int endMonth, int endYear) {
        this(context, callback, true, beginDay, beginMonth, beginYear, endDay, endMonth, endYear);
    }

    private P70Calender(Context context, ICalenderCallback callback, boolean range, int beginDay, int beginMonth,
            int beginYear, int endDay, int endMonth, int endYear) {
        super(context);
        mContext = context;
        mCallback = callback;
        mRange = range;
        // If any part of the begin is -1, nothing is marked and the calendar opens at the current
        // month.
        if (beginDay != -1 && beginMonth != -1 && beginYear != -1) {
            mBegin = key(beginYear, beginMonth, beginDay);
            // Calendar months are 0-based, so begin month 3 is stored as 2.
            mShown.set(beginYear, beginMonth - 1, 1);
            // Without a complete end, the span is the begin day alone, so one cell is marked.
            mEnd = (endDay != -1 && endMonth != -1 && endYear != -1) ? key(endYear, endMonth, endDay) : mBegin;
        }
        // Also pins the current-month case to day 1, which showMonth needs to find the weekday of
        // the first day; paging from day 1 never clamps a day such as 31.
        mShown.set(Calendar.DAY_OF_MONTH, 1);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.p70_calender, null);
        month_tv = (TextView) mMenuView.findViewById(R.id.p70_calender_month_tv);
        days_llt = (LinearLayout) mMenuView.findViewById(R.id.p70_calender_days_llt);
        mMenuView.findViewById(R.id.p70_calender_prev_btn).setOnClickListener(this);
        mMenuView.findViewById(R.id.p70_calender_next_btn).setOnClickListener(this);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showMonth();
    }

    private static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.p70_calender_prev_btn) {
            // Calendar.add rolls the year over, so paging back from month 1 lands on month 12 of
            // the year before.
            mShown.add(Calendar.MONTH, -1);
            showMonth();
        } else if (id == R.id.p70_calender_next_btn) {
            mShown.add(Calendar.MONTH, 1);
            showMonth();
        } else if (v.getTag() instanceof Integer) {
            onDayPicked((Integer) v.getTag());
        }
    }

    private void onDayPicked(int day) {
        // In range mode the first tap replaces any given span with that single day and waits for
        // the second tap.
        if (mRange && !mBeginPicked) {
            mBegin = day;
            mEnd = day;
            mBeginPicked = true;
            showMonth();
            return;
        }
        // Keys order like dates, so min and max put the earlier day first, even when the second
        // tap is in an earlier month.
        int begin = mRange ? Math.min(mBegin, day) : day;
        int end = mRange ? Math.max(mBegin, day) : day;
        // The same day tapped twice gives endDay -1, the single-day form; otherwise the end day is
        // the key's last two digits.
        int endDay = begin == end ? -1 : end % 100;
        // For a key, % 100 is the day, / 100 % 100 the month and / 10000 the year; year*10000 +
        // 1207 gives day 7 of month 12.
        mCallback.onBirthCallBack(begin % 100, endDay, begin / 100 % 100, end / 100 % 100,
                begin / 10000, end / 10000);
        dismiss();
    }

    /** Lays out the shown month: a row of week day names, then a row a week. */
    private void showMonth() {
        int year = mShown.get(Calendar.YEAR);
        int month = mShown.get(Calendar.MONTH) + 1;
        month_tv.setText(year + "/" + (month < 10 ? "0" + month : "" + month));
        days_llt.removeAllViews();

        // getShortWeekdays is indexed by the Calendar day constants 1..7, and its index 0 is
        // empty.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = newRow();
        for (int i = 0; i < 7; i++) {
            // Starts at the locale's first weekday: with Monday first (2), i = 0 gives 2 and i = 6
            // gives (1 + 6) % 7 + 1 = 1, Sunday.
            int dayOfWeek = (mShown.getFirstDayOfWeek() - 1 + i) % 7 + 1;
            row.addView(newCell(names[dayOfWeek]));
        }

        Calendar today = Calendar.getInstance();
        int todayKey = key(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        // Blank cells before day 1: a first day on Wednesday (4) with Sunday first (1) gives 3;
        // the + 7 keeps the value non-negative when the week starts after that weekday.
        int lead = (mShown.get(Calendar.DAY_OF_WEEK) - mShown.getFirstDayOfWeek() + 7) % 7;
        int days = mShown.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int cell = 0; cell < lead + days; cell++) {
            // Cell 0 always opens a new row, so the header row is never filled with days; blanks
            // count toward the seven cells of a row.
            if (cell % 7 == 0) {
                row = newRow();
            }
            if (cell < lead) {
                row.addView(newCell(""));
                continue;
            }
            int day = cell - lead + 1;
            int dayKey = key(year, month, day);
            TextView tv = newCell("" + day);
            tv.setTag(dayKey);
            tv.setOnClickListener(this);
            // Today is bold whichever month is shown; its key is built the same way, so plain
            // equality works.
            if (dayKey == todayKey) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // The span is inclusive; if a given end lies before the begin, no day passes this
            // test.
            if (mBegin != -1 && dayKey >= mBegin && dayKey <= mEnd) {
                tv.setBackgroundColor(mContext.getResources().getColor(R.color.p70_app_bg));
                tv.setTextColor(Color.WHITE);
            }
            row.addView(tv);
        }
        // The last week is filled up so its days keep the width of the others.
        while (row.getChildCount() < 7) {
            row.addView(newCell(""));
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        days_llt.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        // 40 dp converted with the screen density, e.g. 80 px at density 2; width 0 with weight 1
        // splits the row evenly among its seven cells.
        int height = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
        return tv;
    }
}
