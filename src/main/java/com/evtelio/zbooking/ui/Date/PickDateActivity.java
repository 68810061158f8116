/*
 * Lets the user pick a start and end date on a calendar and hands the range back to the caller.
 * onCreate seeds startDate and endDate from the intent or a one-day default, then queues a task
 * that builds a PickDateView in the month container and marks that range. The view reports taps
 * through the listener callbacks, which overwrite startDate or endDate and redraw the summary. A
 * start-only pick shows a prompt and disables the confirm button, while a completed range shows
 * the day count and enables it. Confirming returns both dates and finishes.
 */
package com.evtelio.zbooking.ui.Date;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.handlerTask.HandlerTaskManager;
import com.evtelio.zbooking.handlerTask.MessageTaskBase;
import com.evtelio.zbooking.selfView.PickDateView;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Screen for picking a date range. It returns the range as epoch milliseconds under "data_1" and
 * "data_2" with result code HomeActivity.GET_DATE, the same keys it reads on entry.
 */
public class PickDateActivity extends BaseActivity implements
		PickDateView.OnMonthViewCheckListener {

	private PickDateView mPickDateView;
	private Date startDate;
	private Date endDate;
	private LinearLayout mLinear;
	private TextView dayNumTextView;
	private TextView dayRangeTextView;
	private Button sureBtn;
	private HandlerTaskManager taskManager;

	/**
	 * Passed to PickDateView as its limit and quoted in the toast when the view reports a pick
	 * beyond it.
	 */
	private int maxDays = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_date);
		setBackBtn(R.id.btn_back);
		dayNumTextView = (TextView) findViewById(R.id.text_dayNum);
		dayRangeTextView = (TextView) findViewById(R.id.text_dateRange);
		mLinear = (LinearLayout) findViewById(R.id.linear_monthviews);
		long start = getIntent().getLongExtra("data_1", 0);
		long end = getIntent().getLongExtra("data_2", 0);
		// A zero in either extra, including the getLongExtra default for a missing key, discards
		// both and uses the default range, so an epoch-zero date can't be passed in.
		if (start != 0 && end != 0) {
			startDate = new Date(start);
			endDate = new Date(end);
		} else {
			// default range: today until tomorrow
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			startDate = new Date();
			endDate = new Date(calendar.getTimeInMillis());
		}
		taskManager = HandlerTaskManager.getInstance();
		// Building the calendar is deferred through HandlerTaskManager with 260 passed to
		// MessageTaskBase; until the task runs mPickDateView is null and the summary texts are not
		// filled.
		taskManager.addTask(new MessageTaskBase(260) {
			@Override
			public void executeTask() {
				mPickDateView = new PickDateView(PickDateActivity.this,
						mLinear, 3);
				mPickDateView
						.setOnMonthViewCheckListener(PickDateActivity.this);
				mPickDateView.setMaxDays(maxDays);

				// The seeded range is complete, so the summary is drawn in its end-selected state
				// with the confirm button enabled.
				mPickDateView.setDateSelected(startDate, endDate);
				setEndDateEvent();
			}

		});
		sureBtn = (Button) findViewById(R.id.btn_sure);
		// The activity itself is the click listener, and its onClick only reacts to sureBtn.
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sureBtn) {
			Intent intent = new Intent();
			// While only a start is picked, setStartDateEvent keeps sureBtn disabled, so a normal
			// tap never returns the previous range's endDate paired with a new start.
			intent.putExtra("data_1", startDate.getTime());
			intent.putExtra("data_2", endDate.getTime());
			// Callers must check for result code GET_DATE, not RESULT_OK.
			setResult(HomeActivity.GET_DATE, intent);
			finish();
		}
	}

	/**
	 * Drawn after a start is chosen with no end yet: the zero-day string, an HTML line of start
	 * date, weekday and the choose-end prompt, and a disabled button in fixed greyed colours.
	 */
	private void setStartDateEvent() {
		String startTime = TimeUtils.getTimeStrByFormat(this, startDate);
		String startWeek = TimeUtils.getWeekStr(this, startDate);
		dayNumTextView.setText(R.string.zreo_day);
		dayRangeTextView.setText(Html.fromHtml(getString(
				R.string.only_start_day, startTime, startWeek,
				getString(R.string.choose_end_date))));
		sureBtn.setEnabled(false);
		sureBtn.setTextColor(getResources().getColor(R.color.white_5));
		sureBtn.setBackgroundColor(getResources().getColor(R.color.blue_normal_5));
	}

	/**
	 * Drawn once both ends are set: shows TimeUtils.daysBetween through which_day and a plain
	 * "start weekday-end weekday" line, then re-enables the button and restores its selector text
	 * colour and drawable background, undoing setStartDateEvent.
	 */
	private void setEndDateEvent() {
		String startTime = TimeUtils.getTimeStrByFormat(this, startDate);
		String endTime = TimeUtils.getTimeStrByFormat(this, endDate);
		String startWeek = TimeUtils.getWeekStr(this, startDate);
		String endWeek = TimeUtils.getWeekStr(this, endDate);
		dayNumTextView.setText(getString(R.string.which_day,
				TimeUtils.daysBetween(startDate, endDate)));
		dayRangeTextView.setText(startTime + " " + startWeek + "-" + endTime
				+ " " + endWeek);
		sureBtn.setEnabled(true);
		sureBtn.setTextColor(CommonUtils.setText_Selector(getApplicationContext(), R.drawable.text_white_btn));
		sureBtn.setBackgroundResource(R.drawable.blue_btn);
	}

	@Override
	public void onStartDateSelected(Date date) {
		startDate = date;
		setStartDateEvent();
	}

	@Override
	public void onEndDateSelected(Date date) {
		endDate = date;
		setEndDateEvent();
	}

	/**
	 * A reselected start is handled like a fresh start pick; endDate keeps its old value until
	 * onEndDateSelected replaces it.
	 */
	@Override
	public void onReSelectedStartDate(Date date) {
		startDate = date;
		setStartDateEvent();
	}

	@Override
	public void onOutMaxDaysClick(Date vailDate) {
		// vailDate is not used here or in onChoseDateError; the message only quotes maxDays.
		showToast(getString(R.string.choose_out_max_days, maxDays), false);
	}

	@Override
	public void onChoseDateError(Date vailDate) {
		showToast(R.string.choose_error_date, false);
	}

}
