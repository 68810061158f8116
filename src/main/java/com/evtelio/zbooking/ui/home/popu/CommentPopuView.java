/*
 * A review popup for one hotel, with a score summary of six category ratings, an overall rating
 * and a review count, above a list of comments filtered by a radio group. The constructor inflates
 * the views and then sends two requests through networkCore, both tagged TAG so that onMyDismiss
 * can cancel them. The loading overlay is hidden only when both the isScore and isComment flags
 * are set. Changing the filter clears the list and sends a new comment request. The identity of
 * commentRequest lets the code drop late answers from requests that have been replaced.
 */
package com.evtelio.zbooking.ui.home.popu;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.evtelio.zbooking.Adapter.CommentAdapter;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.BaseRequest;
import com.evtelio.zbooking.RequestModel.CommentListRequest;
import com.evtelio.zbooking.ResponseModel.BaseResponse;
import com.evtelio.zbooking.ResponseModel.HotelCommentResponseModel;
import com.evtelio.zbooking.ResponseModel.HotelReviewsDetail;
import com.evtelio.zbooking.http.CustomNetworkCore;
import com.evtelio.zbooking.http.ErrorCode;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.ui.home.HotelDetailView.DetailCommentDragView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点评
 */
public class CommentPopuView extends BasePopuWindowView implements RadioGroup.OnCheckedChangeListener {

	private LinearLayout cancel;
	private TextView tvClean;
	private ProgressBar pbClean;
	private TextView tvRoom;
	private ProgressBar pbRoom;
	private TextView tvLocation;
	private ProgressBar pbLocation;
	private TextView tvSleep;
	private ProgressBar pbSleep;
	private TextView tvService;
	private ProgressBar pbService;
	private TextView tvValue;
	private ProgressBar pbValue;
	private DetailCommentDragView dragView;
	private RecyclerView recyclerView;
	private TextView score;
	private TextView commentNum;
	private RadioGroup radioGroup;

	/**
	 * Set by onCheckedChanged to 0 and 0 for all comments, greaterThan 3 for recommend, or
	 * lessThan 4 for improve, and sent as-is with each comment request.
	 */
	private int lessThan;
	public int greaterThan;
	/**
	 * pageNum is never changed here, so only the first page of up to 260 comments is requested.
	 */
	private int pageSize = 260;
	private int pageNum = 1;
	private long hotelId;
	private List<HotelCommentResponseModel.CommentContent> commentContentList;
	private CommentAdapter adapter;
	private FrameLayout pb;
	/**
	 * Completion flags for the two requests, set on success and on error alike; hidePb waits until
	 * both are true.
	 */
	private boolean isScore = false;
	private boolean isComment = false;
	private CustomNetworkCore networkCore;
	private String TAG = "CommentPopuView";
	/**
	 * The newest comment request; an older one's answer (a filter since switched) is dropped.
	 */
	private CommentListRequest commentRequest;

	public CommentPopuView(FragmentActivity fragmentActivity, long hotelId) {
		this.activity = fragmentActivity;
		this.hotelId = hotelId;
		networkCore = new CustomNetworkCore(fragmentActivity);
		// initView must run first, because getCommentList uses dragView, recyclerView and adapter.
		initView();
		getCommentList();
		getHotelReviews();
	}

	@Override
	public void onMyDismiss() {
		// Cancels any pending request tagged TAG, which covers both the score request and the
		// comment request.
		networkCore.cancel(TAG);
	}

	@Override
	public void initView() {
		contentView = View.inflate(activity, R.layout.popu_comment_layout, null);
		contentView.setFocusable(true);
		// contentView is focusable, so the back key reaches this listener and dismisses the popup.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		recyclerView.setHasFixedSize(true);
		cancel = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
		tvClean = (TextView) contentView.findViewById(R.id.tv_rate_clean);
		pbClean = (ProgressBar) contentView.findViewById(R.id.pb_rate_clear);
		tvRoom = (TextView) contentView.findViewById(R.id.tv_rate_room);
		pbRoom = (ProgressBar) contentView.findViewById(R.id.pb_rate_room);
		tvLocation = (TextView) contentView.findViewById(R.id.tv_rate_location);
		pbLocation = (ProgressBar) contentView.findViewById(R.id.pb_rate_location);
		tvSleep = (TextView) contentView.findViewById(R.id.tv_rate_sleep);
		pbSleep = (ProgressBar) contentView.findViewById(R.id.pb_rate_sleep);
		tvService = (TextView) contentView.findViewById(R.id.tv_rate_service);
		pbService = (ProgressBar) contentView.findViewById(R.id.pb_rate_service);
		tvValue = (TextView) contentView.findViewById(R.id.tv_rate_value);
		pbValue = (ProgressBar) contentView.findViewById(R.id.pb_rate_value);
		score = (TextView) contentView.findViewById(R.id.tv_score);
		commentNum = (TextView) contentView.findViewById(R.id.tv_somment_num);
		dragView = (DetailCommentDragView) contentView.findViewById(R.id.drag_view);
		// Looks the view up through the base class's findViewById, which searches contentView.
		pb = (FrameLayout) findViewById(R.id.fl_progress_layout);

		radioGroup = (RadioGroup) contentView.findViewById(R.id.rg_comment_screening);
		// The initial check is made before the listener is attached, so it does not send a second
		// comment request on top of the constructor's.
		radioGroup.check(R.id.rb_all);
		radioGroup.setOnCheckedChangeListener(this);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The adapter is given this list and it is changed in place, so notifyDataSetChanged shows
		// its contents.
		commentContentList = new ArrayList<HotelCommentResponseModel.CommentContent>();
		adapter = new CommentAdapter(activity, commentContentList);
		recyclerView.setAdapter(adapter);
	}

	private void hidePb() {
		if (isScore && isComment) {
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * 评分
	 */
	private void getHotelReviews() {
		isScore = false;
		networkCore.requestByJson(new BaseRequest() {

			@Override
			public Map<String, Object> getParams() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("hotelId", hotelId);
				return params;
			}

			@Override
			public String getUrl() {
				return RequestUrl.addHostAddress("zbooking/review/hotelReviewsDetail");
			}

			@Override
			public String getTag() {
				return TAG;
			}
		}, new BaseResponse() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// An error still marks the score request done, so the overlay can be hidden.
				Toast.makeText(activity, ErrorCode.getErrorMsg(error), Toast.LENGTH_LONG).show();
				isScore = true;
				hidePb();
			}

			@Override
			public void onResponse(String response) {
				isScore = true;
				hidePb();
				// An empty response shows the "no score yet" toast instead of being parsed.
				if (!response.equals("")) {
					HotelReviewsDetail reviewsDetail = JSON.parseObject(response, HotelReviewsDetail.class);

					setPbValue(pbClean, reviewsDetail.rateCleanliness);
					tvClean.setText("" + reviewsDetail.rateCleanliness);
					setPbValue(pbRoom, reviewsDetail.rateRoom);
					tvRoom.setText("" + reviewsDetail.rateRoom);
					setPbValue(pbLocation, reviewsDetail.rateLocation);
					tvLocation.setText("" + reviewsDetail.rateLocation);
					setPbValue(pbSleep, reviewsDetail.rateSleep);
					tvSleep.setText("" + reviewsDetail.rateSleep);
					setPbValue(pbService, reviewsDetail.rateService);
					tvService.setText("" + reviewsDetail.rateService);
					setPbValue(pbValue, reviewsDetail.rateValue);
					tvValue.setText("" + reviewsDetail.rateValue);

					// Example: a rating of 4.5 is shown as "4.5分".
					score.setText(reviewsDetail.rating + "分");
					commentNum.setText("共" + reviewsDetail.reviewCount + "条点评");
				} else {
					Toast.makeText(activity, "暂无评分", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void setPbValue(ProgressBar pb, float value) {
		// Scales by 10 and truncates; for example, 4.37 becomes a progress of 43.
		int progress = (int) (value * 10);
		pb.setProgress(progress);
	}

	private void getCommentList() {
		isComment = false;
		// Resets the scroll position and empties the list, so the new results replace the old ones
		// instead of being added after them.
		if (commentContentList != null) {
			dragView.reSetScroll();
			recyclerView.scrollToPosition(0);
			commentContentList.clear();
			adapter.notifyDataSetChanged();
		}
		final CommentListRequest param = new CommentListRequest();
		// Recorded so that callbacks can tell whether their request is still the newest one.
		commentRequest = param;
		param.tag = TAG;
		param.hotelId = hotelId;
		param.pageSize = pageSize;
		param.lessThan = lessThan;
		param.greaterThan = greaterThan;
		param.pageNum = pageNum;
		networkCore.requestByJson(param, new BaseResponse() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// An answer from a request that has been replaced is ignored completely, including
				// the flag and the toast.
				if (param != commentRequest)
					return;
				isComment = true;
				hidePb();
				Toast.makeText(activity, ErrorCode.getErrorMsg(error), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(String response) {
				if (param != commentRequest)
					return;
				isComment = true;
				hidePb();
				if (!response.equals("")) {
					HotelCommentResponseModel commentResponseModel = JSON.parseObject(response, HotelCommentResponseModel.class);
					// A null model or an empty resultList shows the "no more" toast and leaves the
					// list empty.
					if (commentResponseModel != null && commentResponseModel.resultList.size() > 0) {
						commentContentList.addAll(commentResponseModel.resultList);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(activity, "没有更多了", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id not listed here keeps the previous bounds but still sends a new request.
		switch (checkedId) {
		case R.id.rb_all:
			lessThan = 0;
			greaterThan = 0;
			break;
		case R.id.rb_recommend:
			lessThan = 0;
			greaterThan = 3;
			break;
		case R.id.rb_improve:
			lessThan = 4;
			greaterThan = 0;
			break;

		}
		getCommentList();
	}
}
