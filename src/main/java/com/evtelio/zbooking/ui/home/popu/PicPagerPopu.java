/*
 * Shows room pictures in a popup as a tabbed pager with one page per entry of roomInfos, and loads
 * each page's pictures over the network only when that page is first shown. The constructor stores
 * the inputs and builds the network core. initView then creates one MViewHolder per room, attaches
 * the pager and tab strip, moves to the page for the requested room type and loads that page at
 * once. Later pages are loaded from onPageSelected. getPic records each page's load state in its
 * holder and switches the progress overlay between loading, error and hidden. An empty result
 * offers to notify the server through notisNotHotelPic.
 */
package com.evtelio.zbooking.ui.home.popu;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.evtelio.zbooking.Adapter.HotelPicAdapter;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.BaseRequest;
import com.evtelio.zbooking.ResponseModel.BaseResponse;
import com.evtelio.zbooking.ResponseModel.ReflashStatu;
import com.evtelio.zbooking.ResponseModel.RoomInfo;
import com.evtelio.zbooking.http.CustomNetworkCore;
import com.evtelio.zbooking.http.ErrorCode;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.ui.home.HotelDetailView.ProgressLayoutView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicPagerPopu extends BasePopuWindowView implements
		ViewPager.OnPageChangeListener {

	/**
	 * Serves the holders' prebuilt frame views as pager pages.
	 */
	private MyPagerAdapter2 adapter;

	/**
	 * Holds one holder per room and shares its index with roomInfos, so the adapter, the tab
	 * titles and getPic all read both lists by the same position.
	 */
	private List<MViewHolder> picViewHoldes;
	private ViewPager pager;
	private PagerSlidingTabStrip slidingTabStrip;
	private List<RoomInfo> roomInfos;

	/**
	 * Used as the request tag for both the picture request and the notice request.
	 */
	private static String TAG = "PicPagerActivity";
	private int selectRoomType;
	private long hotelId;
	private CustomNetworkCore networkCore;

	public PicPagerPopu(FragmentActivity context, List<RoomInfo> roomInfos,
			long hotelId, int roomType) {
		this.activity = context;
		this.selectRoomType = roomType;
		this.roomInfos = roomInfos;
		this.hotelId = hotelId;
		networkCore = new CustomNetworkCore(activity);
		initView();
		// Back dismisses the popup but returns false, so the key event is not consumed here.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null) {
						dismiss();
					}
				}
				return false;
			}
		});
	}

	@Override
	public void initView() {
		contentView = View.inflate(activity, R.layout.popu_pic_pager, null);
		// With no rooms, the pager and tabs are never set up and picViewHoldes stays null; only
		// the cancel button is wired.
		if (roomInfos.size() > 0) {
			slidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			pager = (ViewPager) findViewById(R.id.pager);
			picViewHoldes = new ArrayList<MViewHolder>();

			for (RoomInfo info : roomInfos) {
				picViewHoldes.add(new MViewHolder(activity));
			}
			adapter = new MyPagerAdapter2();
			pager.setAdapter(adapter);
			// getIndex falls back to 0: with room types [3, 5, 7], roomType 5 gives page 1 and
			// roomType 9 gives page 0.
			slidingTabStrip.setViewPager(pager, getIndex(selectRoomType));

			pager.setCurrentItem(getIndex(selectRoomType), true);
			// The strip registers itself on the pager, so this popup receives page changes through
			// the strip.
			slidingTabStrip.setOnPageChangeListener(this);
			// The listener is attached after setCurrentItem, so the first page gets no
			// onPageSelected call and is loaded directly here.
			getPic(getIndex(selectRoomType), hotelId,
					roomInfos.get(getIndex(selectRoomType)).id);

			// With a single room there is nothing to switch between, so the tabs are hidden.
			if (roomInfos.size() == 1) {
				slidingTabStrip.setVisibility(View.GONE);
			}
		}

		findViewById(R.id.ll_cancel).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

	}

	/**
	 * Returns the position of the first room with this type, or 0 when none matches.
	 */
	private int getIndex(int roomType) {
		for (int i = 0; i < roomInfos.size(); i++) {
			if (roomInfos.get(i).roomType == roomType) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Fetches only a page that was never requested and has no adapter. Pages that are loading,
		// failed or loaded are left alone, and a failed page relies on its own retry button.
		MViewHolder holder = picViewHoldes.get(position);
		if (holder.reflashStatu == ReflashStatu.REFLASH_NOT
				&& holder.recyclerView.getAdapter() == null) {
			getPic(position, hotelId, roomInfos.get(position).id);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Pages are built ahead of time. instantiateItem returns the view itself as the page key,
	 * which is why isViewFromObject can compare by identity.
	 */
	public class MyPagerAdapter2 extends PagerAdapter {
		@Override
		public int getCount() {
			return picViewHoldes.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. The holder keeps it with its loaded adapter, so the page is
			// re-added later without a new request.
			container.removeView(picViewHoldes.get(position).mView);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return roomInfos.get(position).roomTypeName;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(picViewHoldes.get(position).mView);
			return picViewHoldes.get(position).mView;
		}
	}

	/**
	 * Holds one page: a vertical RecyclerView filling a FrameLayout under a progress overlay, plus
	 * the page's load state.
	 */
	public class MViewHolder {
		public FrameLayout mView;
		public RecyclerView recyclerView;
		// 进度条加载控件
		public ProgressLayoutView pbLayout;

		public ReflashStatu reflashStatu = ReflashStatu.REFLASH_NOT;

		public MViewHolder(Context context) {
			mView = new FrameLayout(context);

			recyclerView = new RecyclerView(context);
			recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			recyclerView.setLayoutManager(new LinearLayoutManager(context,
					LinearLayoutManager.VERTICAL, false));
			recyclerView.setBackgroundColor(0xffffffff);
			recyclerView.setHasFixedSize(true);

			mView.addView(recyclerView, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			pbLayout = new ProgressLayoutView(context);

			// The overlay is shown on the frame as soon as the page is built, so a page appears to
			// be loading even before its request starts.
			pbLayout.showPb(mView, "拼命加载中...");

			mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

	}

	/**
	 * Marks the page as loading, then posts the request. A roomId of 0 asks for hotel-wide
	 * pictures and leaves roomId out of the parameters.
	 */
	private void getPic(final int index, final long hotelId, final long roomId) {
		final MViewHolder holder = picViewHoldes.get(index);
		// 加载中
		holder.pbLayout.showPb(null, "拼命加载中...");
		holder.reflashStatu = ReflashStatu.REFLASH_ING;
		networkCore.requestByJson(new BaseRequest() {
			@Override
			public Map<String, Object> getParams() {
				Map<String, Object> parm = new HashMap<String, Object>();
				parm.put("hotelId", hotelId);
				// With roomId 0 the parameters are just hotelId and the URL ends in hotelPic; with
				// roomId 12 they also carry roomId 12 and the URL ends in roomPic.
				if (roomId != 0) {
					parm.put("roomId", roomId);
				}
				return parm;
			}

			@Override
			public String getUrl() {
				if (roomId == 0)
					return RequestUrl
							.addHostAddress("zbooking/hotelRoom/hotelPic");
				else
					return RequestUrl
							.addHostAddress("zbooking/hotelRoom/roomPic");
			}

			@Override
			public String getTag() {
				return TAG;
			}
		}, new BaseResponse() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// REFLASH_ERROR keeps onPageSelected from refetching; the refresh button repeats
				// getPic with the same index and ids.
				holder.reflashStatu = ReflashStatu.REFLASH_ERROR;
				holder.pbLayout.showError("没网络，小z去火星出差了，刷新重新试试~"
						+ ErrorCode.getErrorMsg(error), 0, "刷新",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getPic(index, hotelId, roomId);
							}
						});
			}

			@Override
			public void onResponse(String response) {
				// Success is recorded even when no pictures come back, so reselecting the page
				// does not request again; its only action is the notify button.
				holder.reflashStatu = ReflashStatu.REFLASH_SUCCESS;
				if (response != null && !response.equals("")) {
					// 返回了图片
					PicClass pics = JSON.parseObject(response, PicClass.class);
					if (pics.hotelPictureBoList != null
							&& pics.hotelPictureBoList.size() > 0) {

						// Only a non-empty list gets an adapter and hides the overlay. The
						// non-null adapter also blocks later fetches from onPageSelected.
						holder.recyclerView.setAdapter(new HotelPicAdapter(
								activity, pics.hotelPictureBoList));
						holder.pbLayout.hidePb();
					} else {
						holder.pbLayout.showError("噢哦，图片被外星人吃掉了", 0, "通知管理员维护",
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										notisNotHotelPic(holder, hotelId, roomId);
									}
								});
					}
				} else {
					holder.pbLayout.showError("噢哦，图片被外星人吃掉了", 0, "通知管理员维护",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									notisNotHotelPic(holder, hotelId, roomId);
								}
							});
				}
			}

		});
	}

	/**
	 * Sends the ids in the query string, so getParams returns null.
	 */
	public void notisNotHotelPic(final MViewHolder holder, final long hotelId,
			final long roomId) {
		networkCore.requestByJson(new BaseRequest() {

			@Override
			public Map<String, Object> getParams() {

				return null;
			}

			@Override
			public String getUrl() {
				// With hotelId 8, roomId 0 gives "?hotelId=8" and roomId 3 gives
				// "?hotelId=8&roomId=3".
				return (RequestUrl.addHostAddress("zbooking/noroompic/notice"))
						+ "?hotelId=" + hotelId
						+ ((roomId == 0) ? "" : ("&roomId=" + roomId));
			}

			@Override
			public String getTag() {
				return TAG;
			}
		}, new BaseResponse() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity, ErrorCode.getErrorMsg(error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Toast.makeText(activity, "已经通知管理员维护，您真是个好心人",
						Toast.LENGTH_SHORT).show();
				// After a successful notice, the page's retry button is hidden.
				holder.pbLayout.tryAgin.setVisibility(View.GONE);
			}

		});
	}
}
