/*
 * Builds a date-range picker of consecutive months, starting at the current one, into a given
 * layout, and keeps the chosen start and end dates. Each MonthView routes a tap to onDateChange,
 * which updates the dates, repaints the months through the MonthView painting methods and notifies
 * the optional listener. The returned code tells the tapped cell how to draw itself, and a stay
 * longer than maxDays is rejected.
 */
package com.evtelio.zbooking.selfView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickDateView {

    private Context mContext;
    private int months;
    private LinearLayout mLinear;
    private List<MonthView> list;
    private Date startDate;
    private Date endDate;
    /**
     * Longest allowed gap between start and end, as measured by TimeUtils.daysBetween; it is 0
     * until setMaxDays is called.
     */
    private int maxDays;
    private static final String Tag = "PickDateView";
    /**
     * Cell of the current start date, kept so it can be cleared when an earlier day becomes the
     * new start.
     */
    private MonthView.ViewHolder startDateHolder;
    private MonthView.ViewHolder endDateHolder;
    private OnMonthViewCheckListener mListener;
    public static final int SELECT_START_DATE = 1;
    public static final int SELECT_END_DATE = 2;
    public static final int RESELECT_START_DATE = 3;
    public static final int OUT_MAX_DAYS = 4;

    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }

    public PickDateView(Context context, LinearLayout layout, int months) {
        this.mLinear = layout;
        this.mContext = context;
        this.months = months;
        init();
    }

    /**
     * Adds one inflated month block per month to mLinear, in order, and list keeps their
     * MonthViews in the same order for the painting loops.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        list = new ArrayList<>();
        for (int i = 0; i < months; i++) {
            Calendar calendar = Calendar.getInstance();// 获取当前日期
            // Adding to today's date keeps the month correct near month ends, since January 31
            // plus one month gives February 28 or 29; only the year and month are used.
            calendar.add(Calendar.MONTH, i);
            View view = inflater.inflate(R.layout.view_month, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.LinearLayout);
            layout.setTag("sticky");
            TextView textView = (TextView) view.findViewById(R.id.text_month);
            // Calendar.MONTH is zero-based, hence the plus one in the title, while the raw value
            // goes to setMonth.
            textView.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
            textView.setTag("sticky");
            MonthView monthView = (MonthView) view.findViewById(R.id.linear_dates);
            monthView.setMonth(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            mLinear.addView(view);
            list.add(monthView);
        }
    }

    /**
     * Only paints the given range in every month and does not change the startDate or endDate
     * fields.
     */
    public void setDateSelected(Date startDate, Date endDate) {
        for (MonthView monthView : list) {
            monthView.setSelectedStatus(startDate, endDate);
        }
    }

    private void resetStartDate() {
        for (MonthView monthView : list) {
            monthView.resetStartDate(startDate);
        }
    }

    /**
     * Advances the selection by one tap and returns the code the tapped cell uses. With both dates
     * set, or with no start, the tap begins a new selection: the end is dropped and every month is
     * repainted around the new start. With only a start set, tapping it again keeps it, a later
     * day within maxDays becomes the end, and a later day beyond that is rejected without changing
     * state. An earlier day replaces the start.
     */
    int onDateChange(Date date, MonthView.ViewHolder holder) {
        int result = SELECT_START_DATE;
        if (startDate != null && endDate != null) {
            endDate = null;
            startDate = date;
            startDateHolder = holder;
            resetStartDate();
            if (mListener != null) {
                mListener.onStartDateSelected(startDate);
            }
        } else if (startDate == null) {
            startDate = date;
            startDateHolder = holder;
            resetStartDate();
            if (mListener != null) {
                mListener.onStartDateSelected(startDate);
            }
        } else {
            if (TimeUtils.isSameDay(date.getTime(), startDate.getTime())) {
                if (mListener != null) {
                    mListener.onStartDateSelected(startDate);
                }
            } else {
                if (date.after(startDate)) {

                    // For example, with maxDays 14 and a start on the 1st, a tap on the 20th is
                    // rejected if daysBetween reports 19.
                    if (TimeUtils.daysBetween(startDate, date) > maxDays) {
                        if (mListener != null) {
                            mListener.onOutMaxDaysClick(date);
                        }
                        result = OUT_MAX_DAYS;
                    } else {
                        endDate = date;
                        endDateHolder = holder;
                        if (mListener != null) {
                            mListener.onEndDateSelected(date);
                        }
                        // Colors the days between start and end, while the end cell styles itself
                        // from the returned code.
                        refreshSelectedStatus();
                        result = SELECT_END_DATE;
                    }
                } else {
                    startDate = date;
                    // The old start cell is cleared by hand because no month-wide repaint runs in
                    // this branch, and it gets the fixed background color rather than gray_1.
                    resetOrderStartDateView(startDateHolder);
                    startDateHolder = holder;
                    if (mListener != null) {
                        mListener.onReSelectedStartDate(date);
                    }
                    result = RESELECT_START_DATE;
                }
            }
        }
        return result;
    }

    /**
     * Clears checks, selections and labels in every month but leaves the backgrounds as they are.
     */
    private void resetMonthView() {
        for (MonthView monthView : list) {
            monthView.reSet();
        }
    }

    void resetOrderStartDateView(MonthView.ViewHolder orderStartDateHolder) {
        orderStartDateHolder.box.setChecked(false);
        orderStartDateHolder.textView.setVisibility(View.INVISIBLE);
        orderStartDateHolder.linearLayout.setBackgroundColor(Color.parseColor("#f7f6f6"));
    }

    private void refreshSelectedStatus() {
        for (MonthView monthView : list) {
            monthView.refreshSelectedStatus(startDate, endDate);
        }
    }

    /**
     * Clears, in every month, the days after endDateBefore up to and including endDateAfter.
     */
    private void refreshSelectedEndDate(Date endDateBefore, Date endDateAfter) {
        for (MonthView monthView : list) {
            monthView.reSetEndData(endDateBefore, endDateAfter);
        }
    }

    public void setOnMonthViewCheckListener(OnMonthViewCheckListener mListener) {
        this.mListener = mListener;
    }

    public interface OnMonthViewCheckListener {
        void onStartDateSelected(Date date);

        void onEndDateSelected(Date date);

        void onReSelectedStartDate(Date date);

        void onChoseDateError(Date date);

        void onOutMaxDaysClick(Date date);
    }

}
