/*
 * Shows the same date-range calendar as a popup window instead of an activity, inflating the
 * activity_pick_date layout into contentView. The constructor stores the activity and the incoming
 * millisecond range before calling initView, which needs those fields to seed startDate and
 * endDate or fall back to today until tomorrow. The PickDateView is built in a deferred task. Its
 * callbacks update the fields and the summary. Confirming passes both dates in milliseconds to the
 * registered PickDateSureLisener, then dismisses.
 */
package com.evtelio.zbooking.ui.Date;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.handlerTask.HandlerTaskManager;
import com.evtelio.zbooking.handlerTask.MessageTaskBase;
import com.evtelio.zbooking.selfView.PickDateView;
import com.evtelio.zbooking.ui.home.popu.BasePopuWindowView;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class PickDatePopu extends BasePopuWindowView implements
		PickDateView.OnMonthViewCheckListener, View.OnClickListener {

	private PickDateView mPickDateView;
	private Date startDate;
	private Date endDate;
	private LinearLayout mLinear;
	private TextView dayNumTextView;
	private TextView dayRangeTextView;
	private Button sureBtn;
	private HandlerTaskManager taskManager;

	private int maxDays = 15;
	/**
	 * Raw range from the constructor; a zero in either selects the default range in initView.
	 */
	private long start;
	private long end;

	public PickDatePopu(FragmentActivity mActivity, long start, long end) {
		// activity and contentView are inherited from BasePopuWindowView; activity must be set
		// before initView, which inflates and formats strings with it.
		activity = mActivity;
		this.start = start;
		this.end = end;
		initView();
	}

	@Override
	public void initView() {
		contentView = View.inflate(activity, R.layout.activity_pick_date, null);
		dayNumTextView = (TextView) contentView.findViewById(R.id.text_dayNum);
		dayRangeTextView = (TextView) contentView
				.findViewById(R.id.text_dateRange);
		mLinear = (LinearLayout) contentView
				.findViewById(R.id.linear_monthviews);
		taskManager = HandlerTaskManager.getInstance();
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
		// Deferred through HandlerTaskManager with 260 passed to MessageTaskBase; until it runs
		// mPickDateView is null and the summary texts are not filled.
		taskManager.addTask(new MessageTaskBase(260) {
			@Override
			public void executeTask() {
				mPickDateView = new PickDateView(activity, mLinear, 3);
				mPickDateView.setOnMonthViewCheckListener(PickDatePopu.this);
				mPickDateView.setMaxDays(maxDays);

				mPickDateView.setDateSelected(startDate, endDate);
				setEndDateEvent();
			}

		});
		sureBtn = (Button) contentView.findViewById(R.id.btn_sure);
		// The back button is routed through this popup's onClick and only dismisses, without
		// calling the listener.
		contentView.findViewById(R.id.btn_back).setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sureBtn) {
			// The listener is read at tap time, so one set through setLisener any time before the
			// tap is used; with none, the pick is dropped but the popup still dismisses.
			if (lisener != null) {
				lisener.clickSure(startDate.getTime(), endDate.getTime());
			}
			dismiss();
		} else if (v.getId() == R.id.btn_back) {
			dismiss();
		}
	}

	/**
	 * Receives the confirmed range as epoch milliseconds, start first.
	 */
	public interface PickDateSureLisener {
		public void clickSure(long start, long end);
	}

	private PickDateSureLisener lisener;

	public void setLisener(PickDateSureLisener lisener) {
		this.lisener = lisener;
	}

	/**
	 * Start picked, end pending: shows the zero-day text and HTML prompt and disables the confirm
	 * button in fixed greyed colours, so a normal tap can't send a stale endDate.
	 */
	private void setStartDateEvent() {
		String startTime = TimeUtils.getTimeStrByFormat(activity, startDate);
		String startWeek = TimeUtils.getWeekStr(activity, startDate);
		dayNumTextView.setText(R.string.zreo_day);
		dayRangeTextView.setText(Html.fromHtml(activity.getString(
				R.string.only_start_day, startTime, startWeek,
				activity.getString(R.string.choose_end_date))));
		sureBtn.setEnabled(false);
		sureBtn.setTextColor(activity.getResources().getColor(R.color.white_5));
		sureBtn.setBackgroundColor(activity.getResources().getColor(
				R.color.blue_normal_5));
	}

	/**
	 * Both ends set: shows daysBetween through which_day and the plain start-end line, then
	 * re-enables the button with its selector colour and drawable background.
	 */
	private void setEndDateEvent() {
		String startTime = TimeUtils.getTimeStrByFormat(activity, startDate);
		String endTime = TimeUtils.getTimeStrByFormat(activity, endDate);
		String startWeek = TimeUtils.getWeekStr(activity, startDate);
		String endWeek = TimeUtils.getWeekStr(activity, endDate);
		dayNumTextView.setText(activity.getString(R.string.which_day,
				TimeUtils.daysBetween(startDate, endDate)));
		dayRangeTextView.setText(startTime + " " + startWeek + "-" + endTime
				+ " " + endWeek);
		sureBtn.setEnabled(true);
		sureBtn.setTextColor(CommonUtils.setText_Selector(activity,
				R.drawable.text_white_btn));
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

	@Override
	public void onReSelectedStartDate(Date date) {
		startDate = date;
		setStartDateEvent();
	}

	/**
	 * These two callbacks do nothing here, so picks over maxDays or invalid picks show no toast.
	 */
	@Override
	public void onOutMaxDaysClick(Date vailDate) {
	}

	@Override
	public void onChoseDateError(Date vailDate) {
	}

}
