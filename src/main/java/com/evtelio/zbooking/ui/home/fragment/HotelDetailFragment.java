/*
 * Shows one hotel's detail page inside a host activity. It reads a hotel profile from the
 * arguments, requests the hotel detail, and re-queries room prices when the adapter reports new
 * dates. Responses are merged into one shared HotelDetailModel that both the recycler adapter and
 * the header render, and handlerRooms keeps the selected room type and breakfast valid, asking the
 * user before it switches either. Dialogs raised while this fragment is not the host's current
 * pager page are queued in popus and shown later through popuDialog. Booking builds an
 * OrderBookingModel from the selection and opens the order confirmation screen, and a connectivity
 * receiver registered in onCreate re-requests a failed or pending detail load.
 */
package com.evtelio.zbooking.ui.home.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.apkfuns.logutils.LogUtils;
import com.evtelio.zbooking.Adapter.HotelDetailRecyclerAdapter;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.BaseRequest;
import com.evtelio.zbooking.RequestModel.HotelDetailRequestModel;
import com.evtelio.zbooking.RequestModel.SearchRoomRequestModel;
import com.evtelio.zbooking.ResponseModel.BaseResponse;
import com.evtelio.zbooking.ResponseModel.ChargeDetailModel;
import com.evtelio.zbooking.ResponseModel.HotelDetailModel;
import com.evtelio.zbooking.ResponseModel.HotelProfileModel;
import com.evtelio.zbooking.ResponseModel.OrderBookingModel;
import com.evtelio.zbooking.ResponseModel.PolicyInfo;
import com.evtelio.zbooking.ResponseModel.ReflashStatu;
import com.evtelio.zbooking.ResponseModel.RoomInfo;
import com.evtelio.zbooking.ResponseModel.RoomPolicyPriceModel;
import com.evtelio.zbooking.ResponseModel.Status;
import com.evtelio.zbooking.http.CustomNetworkCore;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.ui.home.HotelDetailView.BaseDialogPopu;
import com.evtelio.zbooking.ui.home.HotelDetailView.DetailDragView;
import com.evtelio.zbooking.ui.home.HotelDetailView.HeaderViewHolper;
import com.evtelio.zbooking.ui.home.HotelDetailView.HotelDetailRecyclerView;
import com.evtelio.zbooking.ui.home.SearchResultToMap;
import com.evtelio.zbooking.ui.order.OrderConfirmActivity;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.TimeUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the scroll delegate of its DetailDragView, and forwards scroll values to the host
 * when the host is a SearchResultToMap.
 */
public class HotelDetailFragment extends Fragment implements View.OnClickListener,DetailDragView.DragViewScroll{
	private DetailDragView dragView;
	/**
	 * dragHi and scrolledY hold the last header height and scroll offset reported by the drag
	 * view; expand and onKeyBack compare scrolledY with dip thresholds.
	 */
	private int dragHi,scrolledY;
	private TextView tvTime,tvDistance;
	private HotelDetailRecyclerView mRecyclerView;
	private HotelDetailModel detailModel;
	RelativeLayout distanceLayout;
	private HotelDetailRecyclerAdapter recyclerAdapter;
	OrderBookingModel model;
	private HotelProfileModel profileModel;
	/**
	 * isBooking tracks whether the booking button is currently slid into view. isFromMap comes
	 * from the "from" argument, defaults to true, and chooses the layout.
	 */
	private boolean isBooking = false,isFromMap = true;
	/**
	 * Page index of this fragment in the host pager. isCurrentShow compares it with the host's
	 * current page, so whoever creates the fragment must set it.
	 */
	public int position = 0;
	/**
	 * Dialogs created while this page is not visible. push and pop both work on the head, so
	 * popuDialog shows the newest dialog first.
	 */
	private LinkedList<BaseDialogPopu> popus;
	/**
	 * onCreateView appends the hotel id, so TAG names both the log lines and this fragment's
	 * network requests when they are cancelled.
	 */
	private String TAG = "HotelDetailFragment";
	private  View mView;
	private HeaderViewHolper headView;
	private ImageView ruIcon;
	private View titleView;
	private Button bookingNow;
	/**
	 * First room-and-breakfast label seen for a non-favourite hotel; it stays empty until the
	 * first price change.
	 */
	private String oldBedBrkStr="";
	private CustomNetworkCore netCore;
	private long hotelId;
	/**
	 * Lets the connectivity receiver skip its first delivery, which is the sticky connectivity
	 * broadcast handed over at registration.
	 */
	private boolean isFirst = true;
	/**
	 * Set in onAttach only when the host activity is a SearchResultToMap; otherwise it stays null
	 * and scroll events are not forwarded.
	 */
	private DetailDragView.DragViewScroll delegateOnScroll;
	/**
	 * Builds the view once and reuses mView whenever the fragment view is recreated. The first
	 * call creates the shared model and adapter and starts the detail request. Later calls find
	 * detailModel already set and only re-render through setData(null).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.i(TAG+"onCreateView");
		if(netCore == null){
			netCore = new CustomNetworkCore(getActivity());
		}
		// The hotelProfile argument is required here. Its id is appended to TAG, so later requests
		// are tagged per hotel.
		if(profileModel == null){
			profileModel = getArguments().getParcelable("hotelProfile");
			TAG += profileModel.id;
			hotelId = profileModel.id;
		}
		// From the map the home_detail_list layout is used. Otherwise the other layout is
		// inflated, with the booking button shown and the distance row hidden.
		if(mView==null){
			isFromMap=getArguments().getBoolean("from", true);
			if(isFromMap){
				mView= inflater.inflate(R.layout.home_detail_list, container, false);
			}else{
				mView= inflater.inflate(R.layout.fragment_hotel_again_layout, container, false);
				mView.findViewById(R.id.btn_booking_now).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.rl_distance).setVisibility(View.GONE);
			}
			findView(mView);
		}
		// The header first renders from the profile alone; setData calls it again later with the
		// detail model.
		headView.initView(profileModel,null);
		if(detailModel != null){
			setData(null);
		}else{
			// The empty model is handed to the adapter now and filled in place by setData. The
			// adapter's reference must therefore stay the same object.
			if(recyclerAdapter == null){
				detailModel = new HotelDetailModel();
				recyclerAdapter = new HotelDetailRecyclerAdapter(getActivity(),detailModel);
				recyclerAdapter.setPriceChangeListener(new HotelDetailRecyclerAdapter.PriceChangeListener() {
					@Override
					public void priceChange(float price,long policyId,String roomType,String breakfast, java.util.List<Status> statusList) {
						if(headView.hotelPrice!=null){
							if(statusList!=null&&statusList.size()>0){
								Status status=statusList.get(0);
								if(status!=null){
									DecimalFormat decimalFormat=new DecimalFormat(".0"); 
									String p=decimalFormat.format(status.saleBasePrice);
									headView.hotelPrice.setText("\uffe5"+p);
									if(status.salePrice==0){
										headView.originalPrice.setVisibility(View.GONE);
									}else{
										String op=decimalFormat.format(status.salePrice);
										headView.originalPrice.setText("\uffe5"+op);
										headView.originalPrice.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						String showStr;
						// Room names longer than four characters lose every 房 character before the
						// breakfast name is appended.
						if(detailModel.selectRoomName.length()>4){
							showStr = detailModel.selectRoomName.replace("房", "") + detailModel.selectBreakfastName;
						}else{
							showStr = detailModel.selectRoomName + detailModel.selectBreakfastName;
						}
						if(profileModel.isFavor){
							headView.mBedOrBreakfast.setText(showStr);
						}else {
							// For non-favourite hotels the first label is remembered, and the
							// header changes only once the selection differs from it, and from
							// then on follows every selection.
							if(TextUtils.isEmpty(oldBedBrkStr)){
								oldBedBrkStr = detailModel.selectRoomName.length()>4?detailModel.selectRoomName.replace("房", "") + detailModel.selectBreakfastName: 
									detailModel.selectRoomName + detailModel.selectBreakfastName;
							}
							if(!showStr.equals(oldBedBrkStr) || headView.mBedOrBreakfast.length() > 0)
								headView.mBedOrBreakfast.setText(showStr);
						}
						// Stores the adapter's price on the profile object that also supplies the
						// request values.
						profileModel.bargainPrice=price;
					}

					@Override
					public void timeChange(long checkIntime, long checkOutTime) {
						// Date changes from the adapter trigger a room query with isFirst false. A
						// selection that no longer fits then prompts the user instead of being
						// replaced silently.
						getRoomInfoList(false, checkIntime, checkOutTime);
					}
				});
				mRecyclerView.setAdapter(recyclerAdapter);
				recyclerAdapter.setRecyclerView(mRecyclerView);
				if(isFromMap)
					recyclerAdapter.setTitleView(titleView);
			}
			getHotelDetail();
		}
		return mView;
	}

	/**
	 * Posts the profile's hotel, policy, dates and price range to the hotel show endpoint. The
	 * request is tagged with TAG, so onDestroy and the connectivity receiver can cancel it.
	 */
	private void getHotelDetail() {
		final HotelDetailRequestModel params = new HotelDetailRequestModel();
		params.hotelId = profileModel.id;
		params.policyId = profileModel.roomPolicyId;
		params.checkInTime = TimeUtils.getTimeByFormatYMD(profileModel.checkInTime);
		params.checkOutTime = TimeUtils.getTimeByFormatYMD(profileModel.checkOutTime);
		params.maxPrice = profileModel.maxPrice;
		params.minPrice = profileModel.minPrice;
		// Marked in progress, so startOrder refuses to book and the receiver knows to retry.
		detailModel.detailStatu = ReflashStatu.REFLASH_ING;
		netCore.requestByJson(new BaseRequest() {
			
			@Override
			public Map<String, Object> getParams() {
				return new HashMap<String, Object>(ObjectUtils.objectToMap(params));
			}
			
			@Override
			public String getUrl() {
				return RequestUrl.addHostAddress("zbooking/hotel/show");
			}

			@Override
			public String getTag() {
				return TAG;
			}

		}, new BaseResponse() {

			@Override
			public void onResponse(String response) {
				// The reply is ignored once the fragment is detached. A parse failure is only
				// printed and leaves detailStatu in progress.
				if(getActivity() != null){
					try {
						HotelDetailModel hotelDetailModel = JSON.parseObject(response, HotelDetailModel.class);
						detailModel.detailStatu = ReflashStatu.REFLASH_SUCCESS;
						// The price status also becomes success here, because setData hands the
						// rooms carried by the detail response to handlerRooms.
						detailModel.statuPrice = ReflashStatu.REFLASH_SUCCESS;
						if(getActivity() != null && detailModel != null){
							setData(hotelDetailModel);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if(getActivity() != null){
					// On error a retry dialog is shown at once if this page is visible or did not
					// come from the map; otherwise it is queued for popuDialog. Confirming calls
					// getHotelDetail again.
					detailModel.detailStatu = ReflashStatu.REFLASH_ERROR;
					BaseDialogPopu dialogPopu = new BaseDialogPopu(getActivity(), "提示", "获取酒店详情失败，是否重试", true);
					dialogPopu.setLisener(new BaseDialogPopu.BtnClickLisener() {
						
						@Override
						public void sureClick() {
							getHotelDetail();
						}
						
						@Override
						public void cancelClick() {
							
						}
					});
					if(dialogPopu!=null){
						if(isCurrentShow() || !isFromMap){
							dialogPopu.showPop();
						}else{
							popus.push(dialogPopu);
						}
					}
				}
			}
		});
	}
	/**
	 * Registers the connectivity receiver before any view exists and creates the dialog queue;
	 * onDestroy undoes both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBroadcast();
		popus=new LinkedList<BaseDialogPopu>();
	}
	/**
	 * Unregisters the receiver, cancels this hotel's tagged requests and drops the model, adapter,
	 * views and queue references.
	 */
	@Override
	public void onDestroy() {
		removeBroad();
		LogUtils.e("HotelDetailFragment", "onDestroy");
		super.onDestroy();
		if(netCore != null){
			netCore.cancel(TAG);
		}
		dragView=null;
		dragHi=scrolledY=0;
		detailModel=null;
		profileModel=null;
		recyclerAdapter=null;
		mRecyclerView=null;
		mView=null;
		popus.clear();
		popus=null;
	
	}
	@Override
	public void onResume() {

		LogUtils.i("onResume"+TAG);
		
		super.onResume();
	}

	private void loadImageView(ImageView iv,String url){

	}

	/**
	 * Copies the response's hotel and initial selection into the existing detailModel.
	 * handlerRooms then checks the rooms with isFirst true, so gaps are filled silently. With a
	 * null argument it only refreshes dates, header and adapter from the current state.
	 */
	private void setData(HotelDetailModel hotelDetailModel){
		if(hotelDetailModel != null){
			detailModel.localTime = System.currentTimeMillis();
			detailModel.hotel = hotelDetailModel.hotel;
			detailModel.selectRoomType = hotelDetailModel.selectRoomType;
			detailModel.selectRoomName = hotelDetailModel.selectRoomName;
			detailModel.selectBreakfast = hotelDetailModel.selectBreakfast;
			detailModel.selectBreakfastName = hotelDetailModel.selectBreakfastName;
			if(hotelDetailModel.rooms != null){
				handlerRooms(hotelDetailModel.rooms, true, profileModel.checkInTime, profileModel.checkOutTime);
			}
		}
		// Dates always come from the profile here. With a null argument, any dates picked through
		// timeChange are reset to the profile's dates.
		detailModel.checkInt = profileModel.checkInTime;
		detailModel.checkOutT = profileModel.checkOutTime;
		headView.initView(profileModel, detailModel);
		recyclerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Queries rooms for new dates. It marks prices as loading, refreshes adapter positions 3 and 6
	 * (the same positions updated after every selection change) and disables booking until a reply
	 * arrives. The isFirst parameter hides the field of the same name.
	 */
	private void getRoomInfoList(final boolean isFirst, final long start, final long end) {
		detailModel.statuPrice = ReflashStatu.REFLASH_ING;
		if(recyclerAdapter != null && mRecyclerView != null){
			recyclerAdapter.notifyItemChanged(3);
			recyclerAdapter.notifyItemChanged(6);
		}
		bookingNow.setEnabled(false);
		SearchRoomRequestModel param = new SearchRoomRequestModel();
		// days is computed from the model's current dates, while the request's check-in and
		// check-out come from start and end.
		param.days = TimeUtils.daysBetween(detailModel.checkInt, detailModel.checkOutT);
		param.tag = TAG;
		param.checkInTime = TimeUtils.getTimeByFormatYMD(start);
		param.checkOutTime = TimeUtils.getTimeByFormatYMD(end);
		param.hotelId = profileModel.id;
		param.maxPrice = profileModel.maxPrice;
		param.minPrice = profileModel.minPrice;
		netCore.requestByJson(param, new BaseResponse() {

			@Override
			public void onResponse(String response) {
				// Booking is re-enabled and the status set before the detached check, so a late
				// reply still updates the model.
				bookingNow.setEnabled(true);
				detailModel.statuPrice = ReflashStatu.REFLASH_SUCCESS;
				if(getActivity() != null){
					try {
						List<RoomInfo> rinfos = JSON.parseArray(response, RoomInfo.class);
						handlerRooms(rinfos, isFirst, start, end);
						recyclerAdapter.notifyItemChanged(3);
						recyclerAdapter.notifyItemChanged(6);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				detailModel.statuPrice = ReflashStatu.REFLASH_ERROR;
				bookingNow.setEnabled(true);
				if(getActivity() == null){
				}
			}
		});
	}
	/**
	 * Checks a room list and keeps the selection consistent with it. The list is accepted only if
	 * its first room has a first policy with a non-empty status list; otherwise a sold-out dialog
	 * appears. An accepted list replaces detailModel.rooms and the dates, rooms without policies
	 * are dropped, and each room's policies are sorted by breakfast. The selection is then
	 * resolved: with isFirst true a missing room or breakfast is replaced silently, otherwise the
	 * user is asked first.
	 */
	private void handlerRooms(final List<RoomInfo> roomInfos, final boolean isFirst, final long start, final long end) {
		if(detailModel != null && roomInfos != null && roomInfos.size() > 0 && roomInfos.get(0) != null 
				&& roomInfos.get(0).policyList!=null && roomInfos.get(0).policyList.size() > 0 
						&& roomInfos.get(0).policyList.get(0).statusList != null && roomInfos.get(0).policyList.get(0).statusList.size() > 0){
			detailModel.checkOutT = end;
			detailModel.checkInt = start;
			detailModel.rooms = roomInfos;
			// roomInfos and detailModel.rooms are the same list, so removing through this iterator
			// also changes the caller's list.
			Iterator<RoomInfo> iterator = detailModel.rooms.iterator();
			while (iterator.hasNext()) {
				RoomInfo roomInfo = iterator.next();
				if(roomInfo == null || roomInfo.policyList == null || roomInfo.policyList.size() <= 0){
					iterator.remove();
				}else{
					for (int j = 0; j <roomInfo.policyList.size(); j++) {
						Collections.sort(roomInfo.policyList, new Comparator<PolicyInfo>() {

							@Override
							public int compare(PolicyInfo lhs, PolicyInfo rhs) {
								// Ascending breakfast order; for example, breakfast values 2, 0, 1
								// sort to 0, 1, 2.
								return lhs.breakfast == rhs.breakfast?0:lhs.breakfast - rhs.breakfast;
							}
						});
					}
					
				}
			}

			// A selectRoomType of -1 means nothing is chosen yet. A policy whose first status
			// carries the profile's roomPolicyId then sets room and breakfast. The break ends only
			// the inner loop, so the outer loop keeps scanning later rooms.
			if(detailModel.selectRoomType == -1){
				for (int i = 0; i < detailModel.rooms.size(); i++) {
					RoomInfo roomInfo = detailModel.rooms.get(i);
					if(roomInfo != null && roomInfo.policyList != null && roomInfo.policyList.size() > 0){
						for (int j = 0; j < roomInfo.policyList.size(); j++) {
							final PolicyInfo pInfo = roomInfo.policyList.get(j);
							// Every policy reached here needs a non-empty statusList, since get(0)
							// is read without a check.
							if (pInfo.statusList.get(0).roomPolicyId == profileModel.roomPolicyId) {
								detailModel.selectBreakfast = pInfo.breakfast;
								detailModel.selectRoomType = roomInfo.roomType;

								detailModel.selectBreakfastName = pInfo.policyName;
								detailModel.selectRoomName = roomInfo.roomTypeName;
								break;
							}
						}
					}
				}
			}
			RoomInfo rInfo = getRoomInfoByType(detailModel.selectRoomType);
			// The selected room type is absent from the list, so the room holding the overall
			// cheapest policy is used instead.
			if(rInfo == null){
				rInfo = getMinPriceRoomInfo(detailModel.rooms);

				boolean hasBreakfast = hasSelectedBreakfast(rInfo);
				// The cheapest policy of that room by totalPrice; its breakfast is used only when
				// the current breakfast is not offered in that room.
				PolicyInfo pInfo = getMinPricebreakfast(rInfo.policyList);
				if(isFirst){
					if (!hasBreakfast) {
						detailModel.selectBreakfast = pInfo.breakfast;
						detailModel.selectBreakfastName = pInfo.policyName;
					}
					detailModel.selectRoomType = rInfo.roomType;
					detailModel.selectRoomName = rInfo.roomTypeName;
				}else{
					// Builds quoted labels for the current and proposed choice, adding breakfast
					// names only when the breakfast would change. For example, current Twin and
					// proposed King with a matching breakfast give "Twin" and "King".
					String bedStr = "\"" + detailModel.selectRoomName;
					String bedSelectStr = "\"" + rInfo.roomTypeName;
					if (!hasBreakfast) {
						bedStr += "," + detailModel.selectBreakfastName + "\"";
						bedSelectStr += "," + pInfo.policyName + "\"";
					} else {
						bedStr += "\"";
						bedSelectStr += "\"";
					}
					String message = profileModel.name + "当前房型" + bedStr + "没有可预订的日期，您是否要更换为" + bedSelectStr + "?";
					BaseDialogPopu dialogPopu = new BaseDialogPopu(getActivity(), "提示", message, true);
					dialogPopu.setLisener(new BaseDialogPopu.BtnClickLisener() {
						
						@Override
						public void sureClick() {
							// On confirm the cheapest room is recomputed from the current list and
							// its policy looked up by the breadfast value that getMinPriceRoomInfo
							// recorded. Positions 3 and 6 are then refreshed.
							RoomInfo rInfo = getMinPriceRoomInfo(detailModel.rooms);

							boolean hasBreakfast = hasSelectedBreakfast(rInfo);
							PolicyInfo pInfo = getIndexBreakfast(rInfo,rInfo.breadfast);
							if (!hasBreakfast) {
								detailModel.selectBreakfast = pInfo.breakfast;
								detailModel.selectBreakfastName = pInfo.policyName;
							}
							detailModel.selectRoomType = rInfo.roomType;
							detailModel.selectRoomName = rInfo.roomTypeName;
							recyclerAdapter.notifyItemChanged(3);
							recyclerAdapter.notifyItemChanged(6);
						}
						
						@Override
						public void cancelClick() {

						}
					});
					dialogPopu.getContentTv().setTextColor(Color.RED);
					// Shown at once if this page is the host's current one; otherwise queued for
					// popuDialog.
					if(dialogPopu!=null){
						if(isCurrentShow()){
							dialogPopu.showPop();
						}else{
							popus.push(dialogPopu);
						}
					}
				}
			} else {
				// The room is still offered but not with the selected breakfast. The cheapest
				// policy's breakfast is taken silently on first load, or only after the user
				// confirms on later queries.
				boolean hasBreakfast = hasSelectedBreakfast(rInfo);
				if(!hasBreakfast){
					final PolicyInfo pInfo = getMinPricebreakfast(rInfo.policyList);
					if (isFirst) {
						// Only the breakfast code changes here; selectBreakfastName keeps its old
						// value.
						detailModel.selectBreakfast = pInfo.breakfast;
					} else {
						String message = profileModel.name + "当前房型"+ detailModel.selectBreakfastName +"没有可预订的日期，您是否要更换为\"" + pInfo.policyName + "\"?";
						BaseDialogPopu dialogPopu = new BaseDialogPopu(getActivity(), "提示", message, true);
						dialogPopu.setLisener(new BaseDialogPopu.BtnClickLisener() {
							
							@Override
							public void sureClick() {
								detailModel.selectBreakfast = pInfo.breakfast ;
								recyclerAdapter.notifyItemChanged(3);
								recyclerAdapter.notifyItemChanged(6);
							}
							
							@Override
							public void cancelClick() {

							}
						});
						dialogPopu.getContentTv().setTextColor(Color.RED);
						if(dialogPopu!=null){
							if(isCurrentShow()){
								dialogPopu.showPop();
							}else{
								popus.push(dialogPopu);
							}
						}
					}
				}
			}
		}else{
			// Sold-out path: an informational dialog with no listener. Its message is empty if the
			// profile is gone.
			String message = profileModel == null ? "" : profileModel.name + "所选时间内房型已售完,你可以切换住房时间或查看下另一个酒店";
			if(detailModel != null){
			}
			BaseDialogPopu dialogPopu = new BaseDialogPopu(getActivity(), "提示", message, false);
			if(dialogPopu!=null){
				if(isCurrentShow()){
					dialogPopu.showPop();
				}else{
					popus.push(dialogPopu);
				}
			}
		}
	}
	/**
	 * Callers pass detailModel.rooms, which has already been stripped of rooms with null or empty
	 * policy lists. Returns the room of the cheapest policy across all rooms, its breadfast set to
	 * that policy's breakfast. An empty list returns null.
	 */
	private RoomInfo getMinPriceRoomInfo(final List<RoomInfo> roomInfos){
		RoomInfo reRoomInfo = null;
		PolicyInfo result = null;
		for (RoomInfo info:roomInfos) {
			for (PolicyInfo pInfo: info.policyList) {
				if(result == null){
					reRoomInfo = info;
					reRoomInfo.breadfast = pInfo.breakfast;
					result = pInfo;
				} else {
					// Strict greater-than keeps the first policy on a price tie; for example,
					// totals 300, 250, 250 keep the first 250.
					if (result.totalPrice > pInfo.totalPrice) {
						reRoomInfo = info;
						reRoomInfo.breadfast = pInfo.breakfast;
						result = pInfo;
					}
				}
			}
		}
		return reRoomInfo;
	}
	/**
	 * True when any policy of the room has detailModel.selectBreakfast; a null room or null policy
	 * list gives false.
	 */
	private boolean hasSelectedBreakfast(RoomInfo rInfo) {
		boolean hasBreakfast = false;
		if(rInfo != null && rInfo.policyList != null){
			PolicyInfo pInfo = null;
			for (int p = 0;p< rInfo.policyList.size();p++) {
				pInfo = rInfo.policyList.get(p);
				if(pInfo.breakfast == detailModel.selectBreakfast){
					hasBreakfast = true;
					break;
				}
			}
		}
		return hasBreakfast;
	}
	/**
	 * Returns the policy with the lowest totalPrice, the first one on ties; an empty list returns
	 * null.
	 */
	private PolicyInfo getMinPricebreakfast(final List<PolicyInfo> policyInfos){
		PolicyInfo result = null;
		for (PolicyInfo pInfo : policyInfos) {
			if(result == null){
				result = pInfo;
			}else{
				if(result.totalPrice > pInfo.totalPrice){
					result = pInfo;
				}
			}
		}
		return result;
	}
	/**
	 * Linear search of detailModel.rooms for the first room of this type. Returns null when the
	 * list is unset or nothing matches.
	 */
	private RoomInfo getRoomInfoByType(int roomType){
		if(detailModel.rooms != null){
			Iterator<RoomInfo> iterator = detailModel.rooms.iterator();
			while (iterator.hasNext()) {
				RoomInfo next = iterator.next();
				if(next.roomType == roomType){
					return next;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first policy whose breakfast equals the given value, or null. A non-null room
	 * must have a non-null policyList.
	 */
	private PolicyInfo getIndexBreakfast(RoomInfo roomInfo,int breakfast){
		if(roomInfo!=null){
			Iterator<PolicyInfo> iterator = roomInfo.policyList.iterator();
			while (iterator.hasNext()) {
				PolicyInfo pInfo= iterator.next();
				if(pInfo.breakfast==breakfast){
					return pInfo;
				}
			}
		}
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Binds views and listeners, once per created mView. headView is built with isFromMap, so the
	 * "from" argument must be read before this runs. The null check covers a layout without the
	 * drag view.
	 */
	private void findView(View view){
		dragView=(DetailDragView) view.findViewById(R.id.detail_drag_view);
		if(dragView!=null){
			dragView.setDelegateOnScroll(this);
			dragView.cluearHei();
			dragView.setFavor(profileModel.isFavor);
		}
		bookingNow=(Button) view.findViewById(R.id.btn_booking_now);
		bookingNow.setOnClickListener(HotelDetailFragment.this);
		mRecyclerView= (HotelDetailRecyclerView) view.findViewById(R.id.recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
		mRecyclerView.setHasFixedSize(true);
		tvTime=(TextView) view.findViewById(R.id.tv_detail_time);
		tvDistance=(TextView) view.findViewById(R.id.tv_detail_distance);
		distanceLayout=(RelativeLayout) view.findViewById(R.id.rl_distance);
		ruIcon=(ImageView) view.findViewById(R.id.iv_ru_type);
		titleView = view.findViewById(R.id.ll_titlebg);
		headView = new HeaderViewHolper(view,isFromMap);
		titleView.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_booking_now://普通预订
			startOrder();
			break;
		case R.id.ll_titlebg:
		case R.id.iv_title_pic:
		case R.id.tv_hotel_name:
			// A title tap scrolls back to the top once the adapter has more than two items;
			// otherwise a toast says the detail has not finished loading.
			if(mRecyclerView!=null&&recyclerAdapter!=null&&recyclerAdapter.getItemCount()>2){
				mRecyclerView.smoothScrollToPosition(0);
			}else{
				Toast.makeText(getActivity(), "详情未加载完成", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void scroll(int scrollY,int headHei) {//详情一拖动
		scrolledY=scrollY;
		dragHi=headHei;
		mRecyclerView.setHeadViewheight(headHei);
		if(delegateOnScroll != null){
			if(mRecyclerView != null){
				delegateOnScroll.scroll(dragView.getmScrolledY(), mRecyclerView.getHeadViewheight());
			}else{
				delegateOnScroll.scroll(0, 0);
			}
		}
		expand(isBooking);
	}

	public void expandDetail() {

		if(mRecyclerView!=null){
			mRecyclerView.smoothScrollToPosition(0);
		}

	}

	/**
	 * Slides the booking button 100dp down when the offset is below 25dp and back into place
	 * otherwise. isBooking flips each time, so each direction animates once per crossing. For
	 * example, if 25dp converts to 50px and scrolledY is 10, a shown button slides out.
	 */
	private void expand(boolean isActivityShow) {
		if(getActivity() != null){
			int threshold = ViewUtils.dipTopx(getActivity(), 25);
			if(threshold > scrolledY){
				if(isBooking || isActivityShow){
					ObjectAnimator objectAnimator =  ObjectAnimator.ofFloat(bookingNow, "translationY",new float[]{0,ViewUtils.dipTopx(getActivity(), 100)}).setDuration(360);
					objectAnimator.start();
					isBooking = false;
				}
			}else{
				bookingNow.setVisibility(View.VISIBLE);
				if(!isBooking || !isActivityShow){
					ObjectAnimator objectAnimator =  ObjectAnimator.ofFloat(bookingNow, "translationY",new float[]{ViewUtils.dipTopx(getActivity(), 100),0}).setDuration(360);
					objectAnimator.start();
					isBooking = true;
				}
			}

		}
	}
	/**
	 * True only when the host is a SearchResultToMap whose current pager page equals position. Any
	 * other host yields false, so its dialogs are queued.
	 */
	private boolean isCurrentShow() {
		SearchResultToMap searchResultToMap = null;
		if(SearchResultToMap.class.isInstance(getActivity()))
			searchResultToMap = (SearchResultToMap) getActivity();
		return searchResultToMap!=null?searchResultToMap.getCurrentPager() == position:false;
	}

	public void popuDialog(){
		// The size is read once, so the loop pops exactly the queued dialogs, newest first, and
		// leaves the queue empty.
		int size=popus==null?0:popus.size();
		for (int i = 0; i < size; i++) {
			BaseDialogPopu popu=popus.pop();
			if(popu!=null){
				popu.showPop();
			}
		}
	}
	/**
	 * Books only once both the detail and the prices have loaded successfully. A missing room type
	 * or breakfast gives a toast and a scroll to position 3. Otherwise one room is ordered with
	 * one price row per status date, and the total is the sum of saleBasePrice; for example, two
	 * nights at 199.5 and 210 total 409.5.
	 */
	private void startOrder(){
		if(detailModel.statuPrice == ReflashStatu.REFLASH_SUCCESS && detailModel.detailStatu == ReflashStatu.REFLASH_SUCCESS){
			RoomInfo rInfo = getRoomInfoByType(detailModel.selectRoomType);
			if (rInfo == null) {
				Toast.makeText(getActivity(), "选择床型已售完，请选择别的床型", Toast.LENGTH_LONG).show();
				mRecyclerView.smoothScrollToPosition(3);///回滚到床型选择
			} else {
				PolicyInfo pInfo = getIndexBreakfast(getRoomInfoByType(detailModel.selectRoomType),detailModel.selectBreakfast);
				if (pInfo == null){
					Toast.makeText(getActivity(), "选择早餐已售完，请选择别的早餐类型", Toast.LENGTH_LONG).show();
					mRecyclerView.smoothScrollToPosition(3);///回滚到床型选择
				} else {
					model = new OrderBookingModel();
					model.hotelId = detailModel.hotel.id + "";
					model.hotelName = detailModel.hotel.name;
					model.daysNum = TimeUtils.daysBetween(detailModel.checkInt,detailModel.checkOutT) + "";
					model.roomType= detailModel.selectRoomName;
					model.breakfast=detailModel.selectBreakfastName;
					model.roomNum="1";
					model.cancelReason = detailModel.hotel.cancel;
					String startTime = TimeUtils.getTimeByFormatYMD(detailModel.checkInt);
					String endTime = TimeUtils.getTimeByFormatYMD(detailModel.checkOutT);
					model.checkIn = startTime;
					model.checkOut = endTime;
					ChargeDetailModel detailModelPrice=new ChargeDetailModel();
					detailModelPrice.breakfast=detailModel.selectBreakfastName;
					detailModelPrice.roomType= detailModel.selectRoomName;
					java.util.List<Status> status=pInfo.statusList;
					List<RoomPolicyPriceModel> listPrice=new ArrayList<RoomPolicyPriceModel>();
					float price=0;
					if(status!=null){
						// roomPolicyId is taken from the first status, so a non-null status list
						// must also be non-empty.
						model.roomPolicyId=status.get(0).roomPolicyId+"";
						for(Status statu:status){
							RoomPolicyPriceModel priceModel=new RoomPolicyPriceModel();
							priceModel.time=TimeUtils.getTimeByFormatYMD(statu.date);
							priceModel.price=statu.saleBasePrice+"";
							listPrice.add(priceModel);
							price+=statu.saleBasePrice;
						}
					}
					detailModelPrice.totalPrice=price+"";
					model.totalPrice=price+"";
					detailModelPrice.roomPolicyPrice=listPrice;
					model.detailModelPrice=detailModelPrice;
					Intent orderIntnet=new Intent(getActivity(),OrderConfirmActivity.class);
					orderIntnet.putExtra("data",model);
					startActivity(orderIntnet);
				}
			}
		}else{
			Toast.makeText(getActivity(), "请等待加载完成", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onAttach(Activity activity) {
		if(SearchResultToMap.class.isInstance(activity))
			 {
				delegateOnScroll=(SearchResultToMap)activity;
			 }
		 
		super.onAttach(activity);
	}

	/**
	 * Shows route type, distance and time. rouType 0 picks mipmap.driver and any other value
	 * mipmap.wark, and the row animates up from 70dp only while it is INVISIBLE. Under 1000 the
	 * distance shows in metres, otherwise in kilometres to one decimal, so 1530 gives 1.5. Under
	 * 60 the duration shows in seconds, otherwise in rounded minutes, so 150 gives 3. A zero
	 * distance or duration displays as 1.
	 */
	public void distanceChange(int rouType,int distance, int duration){
		if(ruIcon!=null){
			if(rouType == 0){
				ruIcon.setImageResource(R.mipmap.driver);
			} else {
				ruIcon.setImageResource(R.mipmap.wark);
			}
			if(distanceLayout.getVisibility() == View.INVISIBLE){
				distanceLayout.setVisibility(View.VISIBLE);
				ObjectAnimator objectAnimator =  ObjectAnimator.ofFloat(distanceLayout, "translationY",new float[]{ViewUtils.dipTopx(getActivity(), 70),0}).setDuration(300);
				objectAnimator.start();
			}

			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			float d = distance/1000f;
			String p = decimalFormat.format(d);

			int time = Math.round(duration/60f);
			if(distance < 1000){
				tvDistance.setText((distance == 0?1:distance) + "米");
			}else{
				tvDistance.setText(p + "公里");
			}
			if(duration < 60){
				tvTime.setText((duration==0?1:duration) + "秒");
			}else{
				tvTime.setText(time+ "分钟");
			}

		}
	}
	/**
	 * Returns the last header height and, as a side effect, calls setIsScroll(false) on the
	 * recycler.
	 */
	public int getDragHi(){
		if(mRecyclerView != null){
			mRecyclerView.setIsScroll(false);
		}
		return dragHi;
	}
	public long getHotelId(){
		return hotelId;
	}
	@Override
	public String toString() {
		return TAG;
	}

	public int getScrolledY() {
		return scrolledY;
	}
	/**
	 * Consumes back when scrolled more than 150dp by scrolling to the top; otherwise returns false
	 * so the host handles back.
	 */
	public boolean onKeyBack(){
		boolean flag = false;
		if(mRecyclerView != null && scrolledY > ViewUtils.dipTopx(getActivity(),150)){
			mRecyclerView.smoothScrollToPosition(0);
			flag = true;
		}
		return flag;
	}
	public BroadcastReceiver myReceiver= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {  
			if(isFirst){
				isFirst = false;
			} else {
				ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
				NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();  
				if(networkInfo!=null){  
					if(detailModel.detailStatu ==ReflashStatu.REFLASH_ERROR || detailModel.detailStatu == ReflashStatu.REFLASH_ING){
						netCore.cancel(TAG);
						getHotelDetail();
					}
				}
			}

		}  
	};
	/**
	 * Registered on the activity, so the receiver lives from onCreate until removeBroad in
	 * onDestroy, independent of the view.
	 */
	private void setBroadcast(){
		IntentFilter mFilter = new IntentFilter();  
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		getActivity().registerReceiver(myReceiver, mFilter);  		
	}
	private void removeBroad(){
		getActivity().unregisterReceiver(myReceiver);
	}
}
