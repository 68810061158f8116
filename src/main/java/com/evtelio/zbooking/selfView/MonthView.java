/*
 * Builds one calendar month as rows of seven day cells and passes taps on to a PickDateView, which
 * owns the selection state. setMonth must be called first: it clears the per-month state, and init
 * then walks the month day by day, starting a new row whenever all seven columns of the current
 * one are used. Each selectable day gets a ViewHolder kept in list. The painting methods that
 * PickDateView calls go through that list to recolor cells for a start date, an end date and the
 * days between. Days before today are drawn disabled and never enter list.
 */
package com.evtelio.zbooking.selfView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.handlerTask.HandlerTaskManager;
import com.evtelio.zbooking.utils.TimeUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthView extends LinearLayout {

    /**
     * Column, 0 to 6, of the next cell to hand out in the current row; getLastBoxHolder starts a
     * new row once it passes 6.
     */
    private int index;
    private Context mContext;
    private LinearLayout dateLinear;
    /**
     * The month is the zero-based Calendar.MONTH value, as PickDateView passes it.
     */
    private int year, month;
    private PickDateView dateView;
    private HandlerTaskManager taskManager;

    /**
     * Views and date of one day cell. The date stays null for past days because init sets it only
     * for selectable ones.
     */
    public class ViewHolder {
        public RadioButton box;
        public TextView textView;
        public LinearLayout linearLayout;
        public Date date;
    }

    /**
     * Holders of selectable days only, in date order; every painting method iterates this list.
     */
    private List<ViewHolder> list;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }



    /**
     * Must run before the painting methods, because init fills list and the rows. Calling it again
     * resets index and starts a fresh first row, but it does not remove rows added earlier.
     */
    public void setMonth(PickDateView dateView, int year, int month) {
        this.dateView = dateView;
        list = new ArrayList<>();
        index = 0;
        dateLinear = null;
        this.year = year;
        this.month = month;
        init();
    }

    private void init() {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays at the current time until
        // isPastDate zeroes the smaller fields.
        calendar.set(year, month, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week - 1 puts the first day in
        // its column with Sunday first. For example, a month starting on a Wednesday (4) begins at
        // column 3, which leaves columns 0 to 2 as invisible cells with no listener.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
//             第一行开始的位置
        index = week - 1;
//            所在月份开始循环
        while (true) {
//                如果日期是过期日期,不可点击
            if (isPastDate(calendar)) {
                // Past days still take a cell so the grid stays aligned, but they get no date and
                // are not added to list. Disabling the cell layout keeps its click listener from
                // firing.
                MonthView.ViewHolder holder = getLastBoxHolder();
                RadioButton box = holder.box;
                box.setVisibility(View.VISIBLE);
                box.setEnabled(false);
                box.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
                holder.linearLayout.setEnabled(false);
            } else {
//                   月份不匹配,不生成
                if (calendar.get(Calendar.MONTH) == month) {
                    // Only days of this month become selectable, and holder.date takes the
                    // calendar time after isPastDate has truncated it.
                    MonthView.ViewHolder holder = getLastBoxHolder();
                    RadioButton box = holder.box;
                    holder.date = new Date(calendar.getTimeInMillis());
                    box.setVisibility(View.VISIBLE);
                    holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
                    if (TimeUtils.isSameDay(calendar.getTimeInMillis(), System.currentTimeMillis())) {
                        box.setText("今天");
                    } else {
                        box.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
                    }
                    list.add(holder);
                } else if (calendar.get(Calendar.MONTH) != month) {
                    break;
                }
            }
            // Calendar.add rolls over month boundaries, and that rollover is what eventually makes
            // the month test fail.
            calendar.add(Calendar.DATE, 1);
        }
    }

    /**
     * Paints a range in this month. The start and end days are checked, labelled check-in and
     * check-out, and given blue_6. Days strictly between them are marked selected with blue_7, and
     * every other cell is left as it is.
     */
    void setSelectedStatus(Date startDate, Date endDate) {
        for (MonthView.ViewHolder holder : list) {
            // holder.date is never null here because list holds only selectable days; startDate
            // and endDate must both be non-null.
            if (TimeUtils.isSameDay(holder.date.getTime(), startDate.getTime())) {
                holder.box.setChecked(true);
                holder.textView.setText("入住");
                holder.textView.setVisibility(View.VISIBLE);
                holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.blue_6));
            } else if (TimeUtils.isSameDay(holder.date.getTime(), endDate.getTime())) {
                holder.box.setChecked(true);
                holder.textView.setText("离店");
                holder.textView.setVisibility(View.VISIBLE);
                holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.blue_6));
            } else {
                if (isBetweenTwoDate(holder.date, startDate, endDate)) {
                    holder.box.setSelected(true);
                    holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.blue_7));
                }
            }
        }
    }

    /**
     * Makes startDate the only marked day: its cell is checked, labelled check-in and given
     * blue_7. Every other selectable day is unchecked, unselected, unlabelled and set back to
     * gray_1. The click listener then repaints the tapped cell with blue_6.
     */
    void resetStartDate(Date startDate) {
        for (MonthView.ViewHolder holder : list) {
            if (TimeUtils.isSameDay(holder.date.getTime(), startDate.getTime())) {
                holder.box.setChecked(true);
                holder.textView.setText("入住");
                holder.textView.setVisibility(View.VISIBLE);
                holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.blue_7));
            } else {
                holder.box.setSelected(false);
                holder.box.setChecked(false);
                // INVISIBLE rather than GONE keeps the label's 20dp slot, so cells do not change
                // height.
                holder.textView.setVisibility(View.INVISIBLE);
                holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
            }
        }
    }

    /**
     * Marks the days strictly between start and end as selected with blue_7 and clears their check
     * and label. The two end days are not touched, so their look comes from earlier calls and from
     * the click listener.
     */
    void refreshSelectedStatus(Date startDate, Date endDate) {

        for (MonthView.ViewHolder holder : list) {
            if (isBetweenTwoDate(holder.date, startDate, endDate)) {
                holder.box.setSelected(true);
                holder.box.setChecked(false);
                holder.textView.setVisibility(View.INVISIBLE);
                holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.blue_7));
            }
        }
    }

    /**
     * Clears the days after endDate1 up to and including endDate2, setting them back to gray_1,
     * while endDate1 itself is kept. For example, with endDate1 on the 12th and endDate2 on the
     * 15th, the 13th, 14th and 15th are cleared.
     */
    public void reSetEndData(Date endDate1, Date endDate2) {
        for (MonthView.ViewHolder holder : list) {
            if (isBetweenTwoDate(holder.date, endDate1, endDate2) || TimeUtils.isSameDay(holder.date.getTime(), endDate2.getTime())) {
                holder.box.setSelected(false);
                holder.box.setChecked(false);
                holder.textView.setVisibility(View.INVISIBLE);
                holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
            }
        }
    }

    /**
     * Clears the check, selection and label of every selectable day but leaves the backgrounds
     * unchanged.
     */
    public void reSet() {
        for (MonthView.ViewHolder holder : list) {
            holder.box.setChecked(false);
            holder.box.setSelected(false);
            holder.textView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Strict on both sides and compares exact instants, so a date equal to either bound does not
     * count. With bounds on the 10th and 13th, only the 11th and 12th match.
     */
    private boolean isBetweenTwoDate(Date date, Date endDate1, Date endDate2) {
        return date.before(endDate2) && date.after(endDate1);
    }

    /**
     * Truncates both calendars the same way, setting HOUR, MINUTE, SECOND and MILLISECOND to 0,
     * and then compares them. The passed calendar is changed in place, which also changes the time
     * that init reads from it afterwards.
     */
    private boolean isPastDate(Calendar calendar) {
        Calendar today = Calendar.getInstance();// 获取当前日期
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.before(today);
    }

    /**
     * Hands out the cell at column index of the current row and then advances index. The first
     * call creates the first row, and a call after column 6 appends a new row and restarts at
     * column 0. Each cell holds a spacer at child 0, the button at child 1 and the label at child
     * 2, as built in getMonthDateLayoutItem.
     */
    private MonthView.ViewHolder getLastBoxHolder() {
        if (dateLinear == null) {
            dateLinear = getMonthDateLayout();
            MonthView.this.addView(dateLinear);
        } else if (index > 6) {
            dateLinear = getMonthDateLayout();
            MonthView.this.addView(dateLinear);
            index = 0;
        }
        final LinearLayout layout = (LinearLayout) dateLinear.getChildAt(index);
        final RadioButton box = (RadioButton) layout.getChildAt(1);
        final MonthView.ViewHolder holder = new MonthView.ViewHolder();
        holder.linearLayout = layout;
        holder.box = box;
        // The button is not clickable, so taps reach the cell layout's listener, which routes them
        // through PickDateView.
        holder.box.setClickable(false);
        holder.textView = (TextView) layout.getChildAt(2);
        holder.linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // PickDateView updates its state and repaints other cells first; the returned code
                // then decides how this cell looks.
                int result = dateView.onDateChange(holder.date, holder);
                // A day beyond the allowed stay length is unchecked and goes back to gray_1.
                if (result == PickDateView.OUT_MAX_DAYS) {
                    box.setChecked(false);
                    holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
                } else {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.linearLayout.setBackgroundColor(getResources().getColor(R.color.blue_6));
                    // Both start codes label the cell check-in, while SELECT_END_DATE labels it
                    // check-out.
                    if (result == PickDateView.SELECT_START_DATE) {
                        holder.textView.setText("入住");
                    } else if (result == PickDateView.SELECT_END_DATE) {
                        holder.textView.setText("离店");
                    } else if (result == PickDateView.RESELECT_START_DATE) {
                        holder.textView.setText("入住");
                    }
                }
            }
        });
        index++;
        return holder;
    }

    /**
     * One week row: full width with 21dp side margins, holding seven cells.
     */
    private LinearLayout getMonthDateLayout() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LayoutParams linParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linParam.gravity = Gravity.CENTER_HORIZONTAL;
        int marg = ViewUtils.dipTopx(mContext, 21.0F);
        linParam.setMargins(marg, 0, marg, 0);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linParam);
        for (int i = 0; i < 7; i++) {
            linearLayout.addView(getMonthDateLayoutItem());
        }
        return linearLayout;
    }

    private LinearLayout getMonthDateLayoutItem() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        // Zero width with weight 1 splits the row evenly among the seven cells, each 50dp tall.
        LayoutParams linParam = new LayoutParams(0, ViewUtils.dipTopx(mContext, 50.0F));
        linParam.weight = 1;
        linParam.gravity = Gravity.CENTER_HORIZONTAL;
        int marg = ViewUtils.dipTopx(mContext, 1.0F);
        linParam.setMargins(marg, marg, marg, marg);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linParam);
        linearLayout.setEnabled(true);

        View view = new View(mContext);
        ViewGroup.LayoutParams vParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dipTopx(mContext, 5.0F));
        view.setLayoutParams(vParam);
        linearLayout.addView(view);

        RadioButton radioButton = new RadioButton(mContext);
        // Weight 1 with zero height lets the button take whatever height is left after the 5dp
        // spacer and the 20dp label.
        LayoutParams rParam = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        rParam.weight = 1;
        rParam.gravity = Gravity.CENTER;
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setTextSize(15.0F);
        // A transparent button drawable hides the radio circle, so only the day text shows.
        radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));

        // Cells start invisible; init shows only the ones it fills, leaving the leading and
        // trailing blanks hidden.
        radioButton.setVisibility(View.INVISIBLE);
        // Text colors come from a color state list resource, so they follow the button's state. If
        // parsing fails, the exception is dropped and the default text color stays, and the parser
        // is closed either way.
        XmlResourceParser xrp = getResources().getXml(R.drawable.date_text_color);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            radioButton.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            xrp.close();
        }

        radioButton.setLayoutParams(rParam);
        linearLayout.addView(radioButton);

        TextView tv = new TextView(mContext);
        LayoutParams tParam = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dipTopx(mContext, 20.0F));
        // The label stays hidden until a day becomes a start or end date, and its preset text is
        // replaced when it is shown.
        tv.setVisibility(View.INVISIBLE);
        tParam.gravity = Gravity.CENTER;
        tv.setGravity(Gravity.CENTER);
        tv.setText("入住");
        tv.setTextSize(13.0F);
        tv.setBackgroundColor(Color.parseColor("#99c9ff"));
        tv.setTextColor(Color.parseColor("#3d3e40"));
        tv.setLayoutParams(tParam);
        linearLayout.addView(tv);
        return linearLayout;
    }
}
