/*
 * Shows a hotel detail page as a fixed sequence of seven sections in a RecyclerView: hotel photo,
 * description with facility icons, score and comments, room options, room photo, policies, and
 * either a stay-dates-and-price panel or a blank slot. onBindViewHolder branches on the position
 * index 0 to 6, while getItemViewType maps that same index through viewType or popuViewType
 * depending on showType. The shared HotelDetailModel holds the selected room type and breakfast.
 * The room section's selectors write into it, then initBedSelect refreshes the room cells and
 * notifyItemChanged(6) rebinds the price panel, whose total is reported through
 * PriceChangeListener. roomFacilities holds the room row's AnimaHelper cells, which startAnim
 * slides aside when the bed or breakfast cell is opened.
 */
package com.evtelio.zbooking.Adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.PopupWindow.ChargeDetailPopupWindow;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.ChargeDetailModel;
import com.evtelio.zbooking.ResponseModel.HotelDetailModel;
import com.evtelio.zbooking.ResponseModel.PicInfo;
import com.evtelio.zbooking.ResponseModel.PolicyInfo;
import com.evtelio.zbooking.ResponseModel.ReflashStatu;
import com.evtelio.zbooking.ResponseModel.RoomInfo;
import com.evtelio.zbooking.ResponseModel.RoomPolicyPriceModel;
import com.evtelio.zbooking.ResponseModel.Status;
import com.evtelio.zbooking.handlerTask.HandlerTaskManager;
import com.evtelio.zbooking.handlerTask.MessageTaskBase;
import com.evtelio.zbooking.selfView.CancelCheckGrop;
import com.evtelio.zbooking.selfView.ImageViewProgress;
import com.evtelio.zbooking.ui.Date.PickDatePopu;
import com.evtelio.zbooking.ui.home.HotelDetailView.AnimaHelper;
import com.evtelio.zbooking.ui.home.HotelDetailView.DetailCheckBoxSelectView;
import com.evtelio.zbooking.ui.home.popu.CommentPopuView;
import com.evtelio.zbooking.ui.home.popu.HotelDescPopu;
import com.evtelio.zbooking.ui.home.popu.PicPagerPopu;
import com.evtelio.zbooking.ui.home.popu.RoomDescPopu;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.TimeUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotelDetailRecyclerAdapter extends RecyclerView.Adapter {
	/**
	 * Item order for the detail page. The array index equals the adapter position, so the seventh
	 * entry (position 6) is the dates-and-price panel.
	 */
	public final int viewType[] = { HOTELPIC, HOTELDESC, HOTELCONMENT,
			ROOMDESC, ROOMPIC, HOTELPOLICY, OCCUPANCYTIME };
	/**
	 * Used whenever showType is not 0. The first six sections are the same, and position 6 becomes
	 * the SPACE holder instead of the price panel.
	 */
	public final int popuViewType[] = { HOTELPIC, HOTELDESC, HOTELCONMENT,
			ROOMDESC, ROOMPIC, HOTELPOLICY, SPACE };
	/** 酒店主图 */
	public static final int HOTELPIC = 1;
	/** 酒店描述 */
	public static final int HOTELDESC = 2;
	/** 酒店点评 */
	public static final int HOTELCONMENT = 3;
	/** 房型描述 */
	public static final int ROOMDESC = 4;
	/** 房型图片 */
	public static final int ROOMPIC = 5;
	/** 酒店政策 */
	public static final int HOTELPOLICY = 6;
	/** 入住时间和价格 */
	public static final int OCCUPANCYTIME = 7;
	public static final int SPACE = 8;
	/**
	 * Tags set on each ImageViewProgress created in onCreateViewHolder, so the holders can find
	 * the view again with findViewWithTag.
	 */
	private final static int HOTELPICID = 998;
	private final static int ROOMPICID = 999;

	// 是从popu还是从详情
	private int showType = 0;
	// 是否展开
	private boolean isExpend = false;
	private boolean isHotelExpend = false;
	/**
	 * Throttle for the date picker. A click opens the popup only if more than spaceTime (2000 ms)
	 * has passed since the previous click, and preClickTime is updated on every click, so rapid
	 * taps keep it closed.
	 */
	private long preClickTime = 0;
	private long spaceTime = 2000;

	private boolean isRight = false;

	private FragmentActivity mContext;
	private int screenWid;
	private HotelDetailModel detailModel;
	ImageLoader loader;
	private int wid;
	/**
	 * Filled once, in the same order, as the hotel facility row is built in position 1.
	 */
	private List<AnimaHelper> hotelFacilities;
	/**
	 * Room row cells in order: 0 bed, 1 breakfast, 2 bed size, 3 guest count. The click handler
	 * reads the index back from the view tag, and startAnim compares it with the list index.
	 */
	private List<AnimaHelper> roomFacilities;
	private HandlerTaskManager taskManager;

	public HotelDetailRecyclerAdapter(final FragmentActivity context,
			final HotelDetailModel detailModel) {
		this.mContext = context;
		screenWid = CommonUtils.getWindowWidth(mContext);
		// AnimaHelper.wid is static, so every AnimaHelper sees the width set by the most recently
		// constructed adapter.
		AnimaHelper.wid = screenWid;
		this.detailModel = detailModel;
		loader = ImageLoader.getInstance();
		// Width of one room facility cell: the screen width minus a 28dp margin on each side,
		// split into four. For example, a 1080px screen at 3x density gives (1080 - 84*2)/4 =
		// 228px.
		wid = (screenWid - ViewUtils.dipTopx(mContext, 28) * 2) / 4;
		hotelFacilities = new ArrayList<>();
		roomFacilities = new ArrayList<>();
		taskManager = HandlerTaskManager.getInstance();
		// Facility icons loaded by URL show circle_bg while loading, on an empty URI and on
		// failure. Results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						mContext.getResources().getDrawable(R.drawable.circle_bg))
				.showImageForEmptyUri(
						mContext.getResources().getDrawable(R.drawable.circle_bg))
				.showImageOnFail(
						mContext.getResources().getDrawable(R.drawable.circle_bg))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/***
	 * 如果是在popu中就type = 1
	 * 
	 * @param context
	 * @param detailModel
	 * @param type
	 */
	public HotelDetailRecyclerAdapter(final FragmentActivity context,
			final HotelDetailModel detailModel, int type) {
		// Chaining runs all the shared setup first, then overrides showType.
		this(context, detailModel);
		showType = type;
	}

	private RecyclerView recyclerView;
	private View titleView;

	/**
	 * The optional recyclerView and titleView are used only to size the position 6 panel to the
	 * remaining visible height.
	 */
	public void setRecyclerView(final RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	public void setTitleView(final View v) {
		titleView = v;
	}

	@Override
	public int getItemViewType(int position) {
		// The position indexes the array directly, so it must be below getItemCount, which is 7 in
		// both modes.
		return showType == 0 ? viewType[position] : popuViewType[position];
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType1) {
		RecyclerView.ViewHolder holder;
		switch (viewType1) {
		// Both image sections build their view in code instead of inflating a layout. The tag lets
		// the holder constructor locate it.
		case HOTELPIC:
			// 展示酒店的单个图片
			ImageViewProgress hotelPic = createImageProgress();
			hotelPic.setTag(HOTELPICID);
			holder = new HotelPicHolder(hotelPic);
			break;
		case HOTELDESC:
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.detail_hotel_desc, parent, false);
			holder = new HotelDescHolder(layout);
			break;
		case HOTELCONMENT:
			LinearLayout layoutConment = (LinearLayout) LayoutInflater.from(
					mContext).inflate(R.layout.detail_hotel_star_coment, parent,
					false);
			holder = new HotelStarConmentHolder(layoutConment);
			break;
		case ROOMDESC:
			LinearLayout roomDesc = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.detail_room_desc, parent, false);
			holder = new RoomDescHolder(roomDesc);
			break;
		case ROOMPIC:
			ImageViewProgress roomPic = createImageProgress();
			roomPic.setTag(ROOMPICID);
			holder = new RoomPicHolder(roomPic);
			break;
		case HOTELPOLICY:
			LinearLayout layoutPolicy = (LinearLayout) LayoutInflater.from(
					mContext).inflate(R.layout.detail_hotel_policy, parent,
					false);
			holder = new HotelPolicyHolder(layoutPolicy);
			break;
		case OCCUPANCYTIME:
			LinearLayout layoutTime = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.detail_time_and_price, parent, false);
			holder = new TimeAndPriceHolder(layoutTime);
			break;
		// Blank holder for the last slot of the popup layout.
		case SPACE:
			Space s = new Space(mContext);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewUtils.dipTopx(mContext, 60));
			s.setLayoutParams(params);
			holder = new RecyclerView.ViewHolder(new Space(mContext)) {
			};
			break;
		// An unknown view type gets an empty Space holder instead of an exception.
		default:
			holder = new RecyclerView.ViewHolder(new Space(mContext)) {
			};
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// While the detail request is loading or has failed, binding does nothing, so holders keep
		// whatever they last showed.
		if (detailModel.detailStatu == ReflashStatu.REFLASH_ING
				|| detailModel.detailStatu == ReflashStatu.REFLASH_ERROR) {
			return;
		}
		// Binding branches on position rather than on holder type. Each cast below relies on the
		// position matching the viewType arrays.
		if (position == 0) {
			// 显示酒店的主图
			if (detailModel.hotel != null) {
				final HotelPicHolder hotelPic = (HotelPicHolder) holder;
				if (TextUtils.isEmpty(detailModel.hotel.pic)) {
					hotelPic.pic.setEmpty(true, "暂无酒店图片");
				} else {
					hotelPic.pic.setImageWithUrl(detailModel.hotel.pic);
				}
				hotelPic.pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the hotel picture pager. It passes a list holding one blank
						// RoomInfo, the hotel id and 0 as the last argument.
						List<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
						RoomInfo roomInfo = new RoomInfo();
						roomInfos.add(roomInfo);
						PicPagerPopu picPager = new PicPagerPopu(mContext,
								roomInfos, detailModel.hotel.id, 0);
						picPager.showPop();
					}
				});
			}
		} else if (position == 1) {// 显示酒店的描述
			HotelDescHolder hotelDescHolder = (HotelDescHolder) holder;
			if (detailModel.hotel != null) {
				if (!TextUtils.isEmpty(detailModel.hotel.introduction)) {
					hotelDescHolder.desc.setText(Html
							.fromHtml(detailModel.hotel.introduction));
				}
				hotelDescHolder.detailBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HotelDescPopu hotelDescPopu = new HotelDescPopu(
								mContext, detailModel);
						hotelDescPopu.showPop();
					}
				});
			}
			// The facility row is built only on the first bind. Later rebinds see existing
			// children and skip this, so icons are never duplicated.
			if (hotelDescHolder.facilities.getChildCount() == 0
					&& detailModel.hotel != null
					&& detailModel.hotel.iconList != null) {
				// 估算平均值 酒店都显示4个
				int HotelWid = wid;
				// With 1 to 4 icons, the icons share the full row width evenly; with more, each
				// takes the quarter width wid and the row scrolls horizontally. For example, 3
				// icons on a 1080px screen at 3x density get 912/3 = 304px each.
				if (detailModel.hotel.iconList.size() <= 4
						&& detailModel.hotel.iconList.size() > 0) {
					HotelWid = (screenWid - ViewUtils.dipTopx(mContext, 28)
							* 2)
							/ detailModel.hotel.iconList.size();
				}
				for (int i = 0; i < detailModel.hotel.iconList.size(); i++) {
					PicInfo iconi = detailModel.hotel.iconList.get(i);
					AnimaHelper layout = new AnimaHelper(createPolicyView(
							iconi.url, iconi.name), i);
					hotelFacilities.add(layout);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							HotelWid, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					hotelDescHolder.facilities.addView(layout.getAnimaView(),
							params);
				}

			}

		}
		// 显示酒店的星级和评论
		else if (position == 2) {
			HotelStarConmentHolder starConment = (HotelStarConmentHolder) holder;
			// 分数或条数为0时隐藏
			if (detailModel.hotel == null || detailModel.hotel.scoreNum == 0.0f
					|| detailModel.hotel.commentNum == 0) {
				// A missing hotel, a zero score or zero comments collapses the row to height 0.
				// The early return leaves the detail button without a listener.
				starConment.itemView.getLayoutParams().height = 0;
				return;
			}
			starConment.star.setText(detailModel.hotel.scoreNum + "分");
			starConment.conmentCount.setText(detailModel.hotel.commentNum
					+ "条点评");
			starConment.detailBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentPopuView commentPopuView = new CommentPopuView(
							mContext, detailModel.hotel.id);
					commentPopuView.showPop();
				}
			});

		}
		// 显示房间的描述
		else if (position == 3) {
			final RoomDescHolder roomDescHolder = (RoomDescHolder) holder;
			// The listener is replaced on every bind. It captures this holder, so the popup
			// callbacks update the holder that is bound at the time of the click.
			roomDescHolder.detailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In popup mode the room popup opens without a callback. Otherwise it needs at
					// least one room, and its callback refreshes the row with initBedSelect(false)
					// and setIVisib.
					if (showType == 1) {
						RoomDescPopu popu = new RoomDescPopu(mContext,
								detailModel, showType);
						popu.showPop();
					} else if (detailModel.rooms != null
							&& detailModel.rooms.size() > 0) {
						RoomDescPopu popu = new RoomDescPopu(mContext,
								detailModel, showType);
						popu.setClickLisener(new RoomDescPopu.ButtonOnClick() {

							@Override
							public void onClick() {
								initBedSelect(roomDescHolder, false);
								setIVisib(roomDescHolder);
							}
						});
						popu.showPop();
					} else {
						Toast.makeText(mContext, "没有房型", Toast.LENGTH_LONG)
								.show();
					}
					// Opening a room popup also closes any open selector. It makes every cell
					// clickable again and calls resaume on each one.
					if (isExpend) {
						isExpend = false;
						roomDescHolder.checkBoxSelectView
								.setVisibility(View.INVISIBLE);
						setIVisib(roomDescHolder);
						for (AnimaHelper layout : roomFacilities) {
							layout.getAnimaView().setClickable(true);
							layout.resaume();
						}
					}
				}
			});
			// 显示房间的床型 等
			if (roomDescHolder.facilities.getChildCount() == 0) {
				initBedSelect(roomDescHolder, true);
				for (AnimaHelper helper : roomFacilities) {
					helper.getAnimaView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The view tag holds the cell index. Only bed (0) and
									// breakfast (1) open or close a selector; clicks on the size
									// and guest cells do nothing.
									final int clickItem = (Integer) v.getTag();
									if (clickItem == 0 || clickItem == 1) {
										// Optional markers are hidden both when opening and when
										// closing. On closing, setIVisib restores them in detail
										// mode.
										hideAllOp();
										if (!isExpend) {
											// The selector content is filled in a task queued on
											// HandlerTaskManager instead of inline. isExpend and
											// startAnim follow right after the task is queued.
											taskManager
													.addTask(new MessageTaskBase(
															200) {

														@Override
														public void executeTask() {
															roomDescHolder.checkBoxSelectView
																	.setVisibility(View.VISIBLE);
															switch (clickItem) {
															case 0:

																// 床型
																if (showType == 1) {
																	roomDescHolder.checkBoxSelectView
																			.initAndShow(new String[] { detailModel.rooms
																					.get(0).roomTypeName });
																	roomDescHolder.checkBoxSelectView
																			.setSelect(0);
																	break;
																}
																// The listener is detached before initAndShow and
																// setSelect, so setting the default selection cannot
																// trigger the handler and rewrite the model.
																roomDescHolder.checkBoxSelectView
																		.getCheckGrop()
																		.setOnCheckedChangeListener(
																				null);

																if (detailModel.rooms != null
																		&& detailModel.rooms
																				.size() != 0) {
																	String[] names = new String[detailModel.rooms
																			.size()];
																	// bedIndex stays -1 when the selected room type is
																	// absent from rooms. In that case the description
																	// quotes selectRoomName in a notice, and setSelect
																	// receives -1.
																	int bedIndex = -1;
																	for (int i = 0; i < detailModel.rooms
																			.size(); i++) {
																		RoomInfo roomInfo = detailModel.rooms
																				.get(i);
																		names[i] = roomInfo.roomTypeName;
																		if (roomInfo.roomType == detailModel.selectRoomType) {
																			bedIndex = i;
																		}
																	}
																	roomDescHolder.checkBoxSelectView
																			.initAndShow(names);
																	// 说明的原因
																	String descStr;
																	if (bedIndex == -1)
																		descStr = "当前\""
																				+ detailModel.selectRoomName
																				+ "\"已售完";
																	else
																		descStr = "不同床型，房型的价格会相应调整";
																	roomDescHolder.checkBoxSelectView
																			.getTvDesc()
																			.setText(
																					descStr);
																	// 默认的设置
																	roomDescHolder.checkBoxSelectView
																			.setSelect(bedIndex);
																	roomDescHolder.checkBoxSelectView
																			.getCheckGrop()
																			.setOnCheckedChangeListener(
																					new CancelCheckGrop.CancelOnCheckChangeListener() {

																						@Override
																						public void onCheckedChanged(
																								CancelCheckGrop group,
																								CompoundButton button,
																								int checkId,
																								boolean isCheck) {
																							// Only a newly checked box acts. Unchecking leaves
																							// the model unchanged.
																							if (isCheck) {
																								// Scrolls the facility row by the chosen index.
																								// Indices 0 and 1 scroll to 0; index 3 with 200px
																								// buttons scrolls to (3-1)*200 = 400px.
																								int newScrollX = 0;
																								if (checkId >= 2) {
																									newScrollX = (checkId - 1)
																											* button.getWidth();
																								}
																								roomDescHolder.facilitiesScro
																										.smoothScrollTo(
																												newScrollX,
																												0);

																								// checkId indexes rooms directly, which matches the
																								// names array built above in the same order.
																								detailModel.selectRoomType = detailModel.rooms
																										.get(checkId).roomType;
																								detailModel.selectRoomName = detailModel.rooms
																										.get(checkId).roomTypeName;
																								// 判断是否能进行早餐选择
																								List<PolicyInfo> policyInfos = detailModel.rooms
																										.get(checkId).policyList;
																								// 是否可以找到早餐
																								boolean hasBreakfast = false;
																								// If the new room has no policy with the current
																								// breakfast value, its first policy replaces the
																								// breakfast, and the description says so. That path
																								// needs the room to have at least one policy.
																								for (int i = 0; i < policyInfos
																										.size(); i++) {
																									PolicyInfo pInfo = policyInfos
																											.get(i);
																									if (pInfo.breakfast == detailModel.selectBreakfast) {
																										hasBreakfast = true;
																									}
																								}
																								// 找不到setBreakfast
																								if (!hasBreakfast) {
																									roomDescHolder.checkBoxSelectView
																											.getTvDesc()
																											.setText(
																													"没有对应的早餐，已自动改为"
																															+ policyInfos
																																	.get(0).policyName);
																									detailModel.selectBreakfast = policyInfos
																											.get(0).breakfast;
																									detailModel.selectBreakfastName = policyInfos
																											.get(0).policyName;
																								}
																								// The breakfast cell's optional marker shows only
																								// when the new room has at least two policies.
																								int breakfast = View.INVISIBLE;
																								if (policyInfos
																										.size() >= 2)
																									breakfast = View.VISIBLE;
																								// Child 1 of the facility row is the breakfast cell.
																								roomDescHolder.facilities
																										.getChildAt(
																												1)
																										.findViewById(
																												R.id.iv_optional)
																										.setVisibility(
																												breakfast);
																								// initBedSelect(false) rewrites the texts, colors,
																								// size and guest cells and the total without adding
																								// views. notifyItemChanged(6) then rebinds the price
																								// panel from the new selection.
																								initBedSelect(
																										roomDescHolder,
																										false);
																								notifyItemChanged(6);
																							}
																						}
																					});
															} else {
																// No rooms at all: the selector opens empty, with an
																// alert and a description instead of choices.
																roomDescHolder.checkBoxSelectView
																		.initAndShow(null);
																roomDescHolder.checkBoxSelectView
																		.getTvAlrt()
																		.setText(
																				"没有床型可选择");
																roomDescHolder.checkBoxSelectView
																		.getTvDesc()
																		.setText(
																				"床型已售完，请更换住房时间或酒店");
															}
															break;
														case 1:
															// 早餐
															if (showType == 1) {
																// Popup mode shows only the first policy of the
																// first room, preselected, with no change handler.
																roomDescHolder.checkBoxSelectView
																		.initAndShow(new String[] { detailModel.rooms
																				.get(0).policyList
																				.get(0).policyName });
																roomDescHolder.checkBoxSelectView
																		.setSelect(0);
																break;
															}
															roomDescHolder.checkBoxSelectView
																	.getCheckGrop()
																	.setOnCheckedChangeListener(
																			null);
															// 显示的默认的
															if (detailModel.rooms != null
																	&& detailModel.rooms
																			.size() != 0) {
																// Breakfast choices come from the room matching
																// selectRoomType. If no room matches or it has no
																// policies, the selector opens empty and the task
																// ends early.
																RoomInfo roomInfo = getRoomInfoByType(detailModel.selectRoomType);
																List<PolicyInfo> policys = null;
																if (roomInfo != null) {
																	policys = roomInfo.policyList;
																}
																if (policys == null
																		|| policys
																				.size() == 0) {
																	roomDescHolder.checkBoxSelectView
																			.initAndShow(null);
																	roomDescHolder.checkBoxSelectView
																			.getTvAlrt()
																			.setText(
																					"没有早餐可选择");
																	return;
																}
																String[] names = new String[policys
																		.size()];
																// A final alias, so the anonymous listener can read
																// the list it was built from.
																final List<PolicyInfo> temp = policys;
																// Stays -1 when no policy matches selectBreakfast.
																// The description then quotes selectBreakfastName in
																// a notice.
																int breakFastIndex = -1;
																for (int i = 0; i < policys
																		.size(); i++) {
																	PolicyInfo pInfo = policys
																			.get(i);
																	names[i] = pInfo.policyName;
																	if (detailModel.selectBreakfast == pInfo.breakfast) {
																		breakFastIndex = i;
																	}
																}
																roomDescHolder.checkBoxSelectView
																		.initAndShow(names);
																// 说明的原因
																String descStr;
																if (breakFastIndex == -1)
																	descStr = "当前\""
																			+ detailModel.selectBreakfastName
																			+ "\"已售完";
																else
																	descStr = "不同早餐类型，房型的价格会相应调整";
																roomDescHolder.checkBoxSelectView
																		.getTvDesc()
																		.setText(
																				descStr);
																// 默认的设置
																roomDescHolder.checkBoxSelectView
																		.setSelect(breakFastIndex);
																roomDescHolder.checkBoxSelectView
																		.getCheckGrop()
																		.setOnCheckedChangeListener(
																				new CancelCheckGrop.CancelOnCheckChangeListener() {

																					@Override
																					public void onCheckedChanged(
																							CancelCheckGrop group,
																							CompoundButton button,
																							int checkId,
																							boolean isCheck) {
																						if (isCheck) {
																							int newScrollX = 0;
																							if (checkId >= 2) {
																								newScrollX = (checkId - 1)
																										* button.getWidth();
																							}
																							roomDescHolder.facilitiesScro
																									.smoothScrollTo(
																											newScrollX,
																											0);
																							// Only the breakfast fields change. The selected
																							// room type stays as it was.
																							detailModel.selectBreakfast = temp
																									.get(checkId).breakfast;
																							detailModel.selectBreakfastName = temp
																									.get(checkId).policyName;
																							initBedSelect(
																									roomDescHolder,
																									false);
																							notifyItemChanged(6);
																						}
																					}
																				});
															} else {
																roomDescHolder.checkBoxSelectView
																		.initAndShow(null);
																roomDescHolder.checkBoxSelectView
																		.getTvAlrt()
																		.setText(
																				"没有早餐可选择");
															}

															break;
														default:
															break;
														}
													}
												});
											// Marks the selector as open and starts the slide
											// right after the task is queued. The next click on
											// cell 0 or 1 takes the closing branch.
											isExpend = true;
											startAnim(clickItem, roomFacilities);
										} else {
											// Closing: the selector is hidden and every cell
											// becomes clickable again. Markers come back only in
											// detail mode, so in popup mode they stay hidden after
											// hideAllOp.
											roomDescHolder.checkBoxSelectView
													.setVisibility(View.INVISIBLE);
											if (showType == 0) {
												setIVisib(roomDescHolder);
											}
											isExpend = false;
											for (AnimaHelper layout : roomFacilities) {
												layout.getAnimaView()
														.setClickable(true);
												layout.resaume();
											}
										}
									}
								}
							});
				}
			} else {
				// On a rebind of an existing row, isAddView is true but the row already has
				// children, so no views are added. The call still refreshes the content and runs
				// setIVisib.
				initBedSelect(roomDescHolder, true);
			}

		}
		// 显示房间的图片
		else if (position == 4) {
			// The room photo follows selectRoomType. With no matching room, nothing is bound and
			// the holder keeps its previous state.
			RoomInfo roomInfo = getRoomInfoByType(detailModel.selectRoomType);
			if (roomInfo != null) {
				RoomPicHolder roomPic = (RoomPicHolder) holder;
				if (roomInfo != null && !TextUtils.isEmpty(roomInfo.roomPic)) {
					roomPic.pic.setImageWithUrl(roomInfo.roomPic);
				} else {
					roomPic.pic.setEmpty(true, "暂无客房图片");
				}
				roomPic.pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 在搜索列表进来 只显示图片
						if (showType == 1
								&& detailModel.hotelRoomInfoList != null
								&& detailModel.hotelRoomInfoList.size() > 0) {
							// In popup mode, each other room type from hotelRoomInfoList that is
							// not yet in rooms is appended as a stub with only its name, type and
							// id. The getRoomInfoByType check stops repeat clicks from adding
							// duplicates, and the stubs remain in detailModel.rooms.
							for (HotelDetailModel.HotelRoomInfo hr : detailModel.hotelRoomInfoList) {
								if (detailModel.selectRoomType != hr.roomType
										&& getRoomInfoByType(hr.roomType) == null) {
									RoomInfo r = new RoomInfo();
									r.roomTypeName = hr.roomTypeName;
									r.roomType = hr.roomType;
									r.id = hr.id;
									detailModel.rooms.add(r);
								}
							}
						}
						PicPagerPopu picPager = new PicPagerPopu(mContext,
								detailModel.rooms, detailModel.hotel.id,
								detailModel.selectRoomType);
						picPager.showPop();
					}
				});

			}
		}
		// 酒店政策
		else if (position == 5) {
			// Without hotel data the policy texts keep whatever they showed before.
			if (detailModel.hotel == null)
				return;
			HotelPolicyHolder policyHolder = (HotelPolicyHolder) holder;
			policyHolder.cancelDesc.setText(detailModel.hotel.cancel);
			policyHolder.hotelPolicy.setText(detailModel.hotel.policies);
		}
		// 入住时间和价格
		else if (position == 6 && showType == 0) {
			// Only the detail layout binds position 6. In popup mode this slot holds the SPACE
			// holder and is left alone.
			final TimeAndPriceHolder timeHolder = (TimeAndPriceHolder) holder;
			timeHolder.pb
					.setVisibility(detailModel.statuPrice == ReflashStatu.REFLASH_SUCCESS ? View.GONE
							: View.VISIBLE);
			// The total is the sum of saleBasePrice over every Status of the policy matching the
			// selected room and breakfast; for example, nights at 299.0 and 319.0 give 618.0. When
			// nothing matches, totalPrice keeps its previous value.
			float price = 0.0f;
			RoomInfo rInfo = getRoomInfoByType(detailModel.selectRoomType);
			PolicyInfo pInfo = getIndexBreakfast(rInfo,
					detailModel.selectBreakfast);
			if (pInfo != null && pInfo.statusList != null) {
				for (Status sInfo : pInfo.statusList) {
					price += sInfo.saleBasePrice;
				}
				totalPrice = price;
				// The policy id comes from the first Status, so the listener call relies on
				// statusList being non-empty.
				if (priceChangeListener != null)
					priceChangeListener
							.priceChange(
									totalPrice,
									pInfo.statusList.get(0).roomPolicyId,
									rInfo.roomTypeName,
									pInfo.policyName,
									getIndexBreakfast(rInfo,
											detailModel.selectBreakfast).statusList);
			}
			// The ".0" pattern prints exactly one decimal and no leading zero: 618 becomes "618.0"
			// and 0 becomes ".0".
			DecimalFormat decimalFormat = new DecimalFormat(".0");
			String p = decimalFormat.format(totalPrice);
			// Stretches the panel to the list's measured height minus the title view, so the last
			// section fills the visible area.
			if (recyclerView != null)
				timeHolder.itemView.getLayoutParams().height = recyclerView
						.getMeasuredHeight()
						- (titleView == null ? 0 : titleView.getMeasuredHeight());
			timeHolder.totalPrice.setText("￥" + p);

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PickDatePopu pop = new PickDatePopu(mContext,
							detailModel.checkInt, detailModel.checkOutT);
					pop.setLisener(new PickDatePopu.PickDateSureLisener() {
						@Override
						public void clickSure(long start, long end) {

							// Picking the same range does nothing. Otherwise the displayed dates
							// update and the listener receives the new range; detailModel's dates
							// are not written here.
							if (detailModel.checkInt == start
									&& detailModel.checkOutT == end)
								return;
							setTime(timeHolder, start, end);

							if (priceChangeListener != null)
								priceChangeListener.timeChange(start, end);
						}
					});
					if (System.currentTimeMillis() - preClickTime > spaceTime)
						pop.showPop();
					preClickTime = System.currentTimeMillis();
				}
			};

			timeHolder.startDayLayout.setOnClickListener(listener);
			timeHolder.endDayLayout.setOnClickListener(listener);
			// Shows the model's current dates on every bind. A pick made in the popup is shown
			// until the next bind rewrites it.
			setTime(timeHolder, detailModel.checkInt, detailModel.checkOutT);
			// 酒店的入住、离店时间
			if (detailModel.hotel != null) {
				timeHolder.inTime.setText(detailModel.hotel.checkInTime + "以后入住");
				timeHolder.outTime.setText(detailModel.hotel.departureTime + "以前离店");
			}

			// Builds the charge breakdown from the same policy that the total was summed from.
			// Each Status becomes one dated row holding its price as text.
			timeHolder.detailBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 把PolicyInfo里的List<Status> list转换为List<RoomPolicyPriceModel>
					// roomPolicyPrice;
					ChargeDetailModel detailModelPrice = new ChargeDetailModel();
					RoomInfo roomInfo = getRoomInfoByType(detailModel.selectRoomType);
					PolicyInfo pInfo = roomInfo == null ? null
							: getIndexBreakfast(roomInfo,
									detailModel.selectBreakfast);
					if (pInfo != null && pInfo.statusList != null) {
						detailModelPrice.breakfast = pInfo.policyName;
						detailModelPrice.roomType = roomInfo.roomTypeName;
						// String concatenation of the float, for example 618.0 becomes "618.0".
						detailModelPrice.totalPrice = totalPrice + "";
						List<RoomPolicyPriceModel> listPrice = new ArrayList<RoomPolicyPriceModel>();
						for (Status statu : pInfo.statusList) {
							RoomPolicyPriceModel priceModel = new RoomPolicyPriceModel();
							priceModel.time = TimeUtils
									.getTimeByFormatYMD(statu.date);
							priceModel.price = statu.saleBasePrice + "";
							listPrice.add(priceModel);
						}
						detailModelPrice.roomPolicyPrice = listPrice;
						ChargeDetailPopupWindow chargeDetailPopupWindow = new ChargeDetailPopupWindow(
								mContext, detailModelPrice);
						chargeDetailPopupWindow.showPop();
					} else {
						Toast.makeText(mContext, "没有价格", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

		}
	}

	/**
	 * Slides the cells. Those before the clicked index move by -screenWid and those after by
	 * +screenWid, and both become unclickable; the clicked cell moves left by its offset from the
	 * first cell. For example, clicked index 1 at x=228 with the first cell at 0 gets
	 * startAni(-228). The list must be non-empty.
	 */
	private void startAnim(int clickItem, List<AnimaHelper> animos) {
		int firstX = (int) animos.get(0).getAnimaView().getX();
		for (int i = 0; i < animos.size(); i++) {
			AnimaHelper animaHelper = animos.get(i);
			// 在点击位置的左边
			if (clickItem > i) {
				animaHelper.startAni(-screenWid);
				animaHelper.getAnimaView().setClickable(false);
			} else if (clickItem == i) {
				animaHelper.getAnimaView().setClickable(true);
				animaHelper
						.startAni(-(int) (animaHelper.getAnimaView().getX() - firstX));
			} else {
				animaHelper.getAnimaView().setClickable(false);
				animaHelper.startAni(screenWid);
			}
		}
	}

	/**
	 * Each label is the date and time formatted by TimeUtils with the weekday string appended.
	 */
	private void setTime(final TimeAndPriceHolder timeHolder, long start,
			long end) {
		String startTime = TimeUtils.getDateByFormatMMDDHHMM(start);
		String endTime = TimeUtils.getDateByFormatMMDDHHMM(end);

		String statWeek = TimeUtils.getWeekStr(mContext, new Date(start));
		String endWeek = TimeUtils.getWeekStr(mContext, new Date(end));

		timeHolder.startDay.setText(startTime + statWeek);
		timeHolder.endDay.setText(endTime + endWeek);
	}

	@Override
	public int getItemCount() {
		// Both arrays have 7 entries, so the count is 7 in either mode.
		return showType == 0 ? viewType.length : popuViewType.length;
	}

	private PriceChangeListener priceChangeListener;
	/**
	 * The last computed total, shared by the price panel, the listener calls and the charge detail
	 * popup. It starts at 0.
	 */
	private float totalPrice;
	DisplayImageOptions options;

	public interface PriceChangeListener {
		/**
		 * Receives the total, the first Status's roomPolicyId, the room and breakfast names and
		 * the matched policy's status list. It is called each time a matching policy's total is
		 * recomputed.
		 */
		public void priceChange(float totalPrice, long policyId,
				String roomType, String breakfast,
				List<Status> policyStatus);

		/**
		 * Called with the newly picked check-in and check-out times, only when they differ from
		 * the model's.
		 */
		public void timeChange(long checkInT, long checkOutT);
	}

	private void startAnima() {

	}

	/**
	 * Detail mode fills the room row when it is empty, colors the bed and breakfast text by
	 * whether the selection still exists, and sets the size, guest and description texts. It then
	 * recomputes totalPrice, rebinds position 6 and notifies the listener. With no rooms it builds
	 * placeholder cells with error icons and returns.
	 */
	public void initBedSelect(final RoomDescHolder holder, boolean isAddView) {
		// showType酒店详情页 =1搜索的列表页进来只显示图片
		if (showType == 1 && detailModel != null) {
			// Popup mode builds the four cells once, from rooms.get(0) and its first policy, so it
			// needs non-empty rooms and policy lists. All markers are GONE.
			if (isAddView && holder.facilities.getChildCount() <= 0) {
				roomFacilities.clear();
				RoomInfo rInfo = detailModel.rooms.get(0);
				if (rInfo != null) {
					addSeleView(holder, R.mipmap.bed, rInfo.roomTypeName, 0,
							View.GONE);
					addSeleView(holder, R.mipmap.breakfast,
							rInfo.policyList.get(0).policyName, 1, View.GONE);
					addSeleView(holder, R.mipmap.bed_size, rInfo.bedSize + "米", 2,
							View.GONE);
					addSeleView(holder, R.mipmap.person_num, rInfo.guestNum + "人",
							3, View.GONE);
					setDes(holder, detailModel.rooms.get(0));
				}
			}
			holder.pb.setVisibility(View.GONE);
			return;
		}
		holder.pb
				.setVisibility(detailModel.statuPrice == ReflashStatu.REFLASH_SUCCESS ? View.GONE
						: View.VISIBLE);
		if (detailModel.rooms != null && detailModel.rooms.size() > 0) {
			RoomInfo rInfo = getRoomInfoByType(detailModel.selectRoomType);

			if (isAddView && holder.facilities.getChildCount() <= 0) {
				// 在addechild之前使用
				int breakfast = getBreakfast(rInfo);
				int bedVisi = getBedVisi();
				roomFacilities.clear();
				PolicyInfo seleInfo = getIndexBreakfast(rInfo, detailModel.selectBreakfast);
				// When the selected type no longer matches a room, the cells fall back to the
				// names stored in the model.
				addSeleView(holder, R.mipmap.bed, rInfo == null ? detailModel.selectRoomName
						: rInfo.roomTypeName, 0, bedVisi);
				addSeleView(
						holder,
						R.mipmap.breakfast,
						seleInfo == null ? detailModel.selectBreakfastName : seleInfo.policyName,
						1, breakfast);
				addSeleView(holder, R.mipmap.bed_size, (rInfo == null ? "0" : rInfo.bedSize) + "米", 2,
						View.GONE);
				addSeleView(holder, R.mipmap.person_num, (rInfo == null ? 0 : rInfo.guestNum) + "人", 3,
						View.GONE);
			}
			if (holder != null) {
				if (rInfo != null) {
					// The bed text uses the normal color while the selected room exists. The
					// breakfast text turns red when that room has no policy with the selected
					// breakfast.
					if (hasSelectedBreakfast(rInfo)) {
						setBedTextOrVisi(holder, rInfo.roomTypeName,
								mContext.getResources().getColor(
										R.color.alert_text_color));
						setBreakfastTextVisi(
								holder,
								getIndexBreakfast(rInfo,
										detailModel.selectBreakfast).policyName,
								mContext.getResources().getColor(
										R.color.alert_text_color));
					} else {
						setBedTextOrVisi(holder, rInfo.roomTypeName, mContext
								.getResources()
								.getColor(R.color.alert_text_color));
						setBreakfastTextVisi(holder,
								detailModel.selectBreakfastName, Color.RED);
					}
				} else {
					// With the selected type missing, rInfo switches to the first room. The
					// description and the price below then come from that room, while
					// selectRoomType is left unchanged.
					rInfo = detailModel.rooms.get(0);
					if (hasSelectedBreakfast(rInfo)) {
						setBedTextOrVisi(holder, rInfo.roomTypeName, Color.RED);
						setBreakfastTextVisi(
								holder,
								getIndexBreakfast(rInfo,
										detailModel.selectBreakfast).policyName,
								mContext.getResources().getColor(
										R.color.alert_text_color));
					} else {
						setBedTextOrVisi(holder, detailModel.selectRoomName,
								Color.RED);
						setBreakfastTextVisi(holder,
								detailModel.selectBreakfastName, Color.RED);
					}
				}

				// Markers and error icons are applied only on the adding path. Selector callbacks
				// call setIVisib themselves when needed.
				if (isAddView)
					setIVisib(holder);
			}
			setDes(holder, rInfo);

			float price = 0.0f;
			PolicyInfo pInfo = getIndexBreakfast(rInfo,
					detailModel.selectBreakfast);
			if (pInfo != null && pInfo.statusList != null) {
				for (Status sInfo : pInfo.statusList) {
					price += sInfo.saleBasePrice;
				}
				totalPrice = price;
				// This can run inside onBindViewHolder for position 3, where RecyclerView may
				// refuse a change notification during layout. The exception is swallowed, so the
				// panel then keeps its earlier total until its next bind.
				try {
					notifyItemChanged(6);
				} catch (Exception e) {
				}
				if (priceChangeListener != null)
					priceChangeListener
							.priceChange(
									totalPrice,
									pInfo.statusList.get(0).roomPolicyId,
									rInfo.roomTypeName,
									pInfo.policyName,
									getIndexBreakfast(rInfo,
											detailModel.selectBreakfast).statusList);
			}

		} else {
			// No rooms: four placeholder cells are built, with the bed and breakfast cells marked
			// by error icons and red text. If the row already exists, setIVisib refreshes it
			// instead.
			if (isAddView && holder.facilities.getChildCount() <= 0) {
				addSeleView(holder, R.mipmap.bed, "已售完", 0, View.GONE);
				holder.facilities.getChildAt(0).findViewById(R.id.iv_error)
						.setVisibility(View.VISIBLE);
				TextView bedTv = (TextView) holder.facilities.getChildAt(0)
						.findViewById(R.id.tv_text);
				bedTv.setTextColor(Color.RED);

				addSeleView(holder, R.mipmap.breakfast, "已售完", 1, View.GONE);
				holder.facilities.getChildAt(1).findViewById(R.id.iv_error)
						.setVisibility(View.VISIBLE);
				TextView breakfastTv = (TextView) holder.facilities.getChildAt(1)
						.findViewById(R.id.tv_text);
				breakfastTv.setTextColor(Color.RED);
				addSeleView(holder, R.mipmap.bed_size, "0米", 2, View.GONE);
				addSeleView(holder, R.mipmap.person_num, "0人", 3, View.GONE);
			} else {
				setIVisib(holder);
			}
			Log.e(getClass().getSimpleName(), "没有价格列表");
			return;
		}
	}

	/**
	 * Writes into the tv_text of child 1, so the row must already hold at least two cells.
	 */
	private void setBreakfastTextVisi(final RoomDescHolder holder,
			String breakfast, int textColor) {

		TextView bfStr = (TextView) holder.facilities.getChildAt(1)
				.findViewById(R.id.tv_text);
		bfStr.setTextColor(textColor);
		bfStr.setText(breakfast);
	}

	/**
	 * Writes into the tv_text of child 0, the bed cell.
	 */
	private void setBedTextOrVisi(final RoomDescHolder holder, String bed,
			int textColor) {

		TextView bedName = (TextView) holder.facilities.getChildAt(0)
				.findViewById(R.id.tv_text);
		bedName.setTextColor(textColor);
		bedName.setText(bed);
	}

	/**
	 * For the bed and breakfast cells: a missing selection shows the error icon with red text and
	 * hides the marker. Otherwise the error icon is hidden, the marker follows getBedVisi or
	 * getBreakfast, and the text uses the normal color.
	 */
	private void setIVisib(final RoomDescHolder holder) {
		int breakfast = getBreakfast(getRoomInfoByType(detailModel.selectRoomType));
		int bedVisi = getBedVisi();
		int bedError = getRoomInfoByType(detailModel.selectRoomType) == null ? View.VISIBLE
				: View.GONE;
		int brakfastError = getIndexBreakfast(
				getRoomInfoByType(detailModel.selectRoomType),
				detailModel.selectBreakfast) == null ? View.VISIBLE
				: View.GONE;

		TextView bedTv = (TextView) holder.facilities.getChildAt(0).findViewById(
				R.id.tv_text);
		TextView breakfastTv = (TextView) holder.facilities.getChildAt(1).findViewById(
				R.id.tv_text);
		if (bedError == View.VISIBLE) {
			holder.facilities.getChildAt(0).findViewById(R.id.iv_error)
					.setVisibility(bedError);
			holder.facilities.getChildAt(0).findViewById(R.id.iv_optional)
					.setVisibility(View.GONE);
			bedTv.setTextColor(Color.RED);
		} else {
			holder.facilities.getChildAt(0).findViewById(R.id.iv_error)
					.setVisibility(View.GONE);
			holder.facilities.getChildAt(0).findViewById(R.id.iv_optional)
					.setVisibility(bedVisi);
			bedTv.setTextColor(mContext.getResources().getColor(
					R.color.alert_text_color));
		}
		if (brakfastError == View.VISIBLE) {
			holder.facilities.getChildAt(1).findViewById(R.id.iv_error)
					.setVisibility(brakfastError);
			holder.facilities.getChildAt(1).findViewById(R.id.iv_optional)
					.setVisibility(View.GONE);
			breakfastTv.setTextColor(Color.RED);
		} else {
			holder.facilities.getChildAt(1).findViewById(R.id.iv_error)
					.setVisibility(View.GONE);
			holder.facilities.getChildAt(1).findViewById(R.id.iv_optional)
					.setVisibility(breakfast);
			breakfastTv.setTextColor(mContext.getResources().getColor(
					R.color.alert_text_color));
		}
	}

	/**
	 * 是否能找到早餐选择
	 * 
	 * @param rInfo
	 * @return
	 */
	private boolean hasSelectedBreakfast(RoomInfo rInfo) {
		// rInfo must be non-null. A null policyList gives false.
		boolean hasBreakfast = false;
		if (rInfo.policyList != null)
			for (int i = 0; i < rInfo.policyList.size(); i++) {
				PolicyInfo pInfo = rInfo.policyList.get(i);
				if (pInfo.breakfast == detailModel.selectBreakfast) {
					return true;
				}
			}
		return hasBreakfast;
	}

	/**
	 * Two or more rooms mean there is something to choose, so the bed marker is shown.
	 */
	private int getBedVisi() {
		int bedVisi = View.INVISIBLE;
		if (detailModel.rooms != null && detailModel.rooms.size() >= 2)
			bedVisi = View.VISIBLE;
		return bedVisi;
	}

	/**
	 * Only markers that are VISIBLE become INVISIBLE. Markers set to GONE at creation stay GONE.
	 */
	private void hideAllOp() {
		View view = null;
		for (AnimaHelper helper : roomFacilities) {
			view = helper.getAnimaView().findViewById(R.id.iv_optional);
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * When rInfo is non-null, its policyList must be non-null as well.
	 */
	private int getBreakfast(RoomInfo rInfo) {
		int breakfast = View.INVISIBLE;
		if (rInfo != null && rInfo.policyList.size() >= 2)
			breakfast = View.VISIBLE;
		return breakfast;
	}

	/**
	 * Returns the first policy whose breakfast equals the value. A null room or no match gives
	 * null.
	 */
	private PolicyInfo getIndexBreakfast(RoomInfo roomInfo, int breakfast) {
		if (roomInfo != null) {
			for (PolicyInfo info : roomInfo.policyList) {
				if (info.breakfast == breakfast) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Matches on roomType and returns the first match or null.
	 */
	private RoomInfo getRoomInfoByType(int roomType) {
		// A null rooms list also yields null.
		if (detailModel.rooms != null) {
			for (RoomInfo info : detailModel.rooms) {
				if (info.roomType == roomType) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the size and guest cells, the room name and a description sentence. The area and floor
	 * parts are skipped when empty; with an empty floor, the guest part is followed directly by
	 * the closing mark. A null room changes nothing.
	 */
	private void setDes(final RoomDescHolder holder, RoomInfo r) {
		if (r != null) {
			TextView bedSize = (TextView) holder.facilities.getChildAt(2)
					.findViewById(R.id.tv_text);
			bedSize.setText(r.bedSize + "米");
			TextView personNum = (TextView) holder.facilities.getChildAt(3)
					.findViewById(R.id.tv_text);
			personNum.setText(r.guestNum + "人");
			holder.roomName.setText(r.name);
			StringBuffer buffer = new StringBuffer();
			if (!TextUtils.isEmpty(r.roomArea)) {
				buffer.append("房屋面积: " + r.roomArea + "平米，");
			}
			buffer.append("可住人数: " + r.guestNum + "人"
					+ (TextUtils.isEmpty(r.floor) ? "" : ", "));
			if (!TextUtils.isEmpty(r.floor)) {
				buffer.append("楼层: " + r.floor + "层");
			}
			buffer.append("。");
			holder.roomDesc.setText(buffer.toString());
		}
	}

	/**
	 * Cells are appended in call order, so a cell's child index follows the order of the
	 * addSeleView calls.
	 */
	private void addSeleView(RoomDescHolder holder, int pic, String name,
			int i, int optionalVisi) {
		AnimaHelper layout = new AnimaHelper(createPolicyView(pic, name, optionalVisi), i);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.facilities.addView(layout.getAnimaView(), params);
		roomFacilities.add(layout);
	}

	static class TimeAndPriceHolder extends RecyclerView.ViewHolder {
		public TextView startDay;
		public TextView endDay;
		public TextView inTime;
		public TextView outTime;
		public Button detailBtn;
		public LinearLayout startDayLayout;
		public LinearLayout endDayLayout;
		public TextView totalPrice;
		public TextView agreeInfo;
		/**
		 * Progress overlay for the price panel. It is hidden only when statuPrice is
		 * REFLASH_SUCCESS.
		 */
		public FrameLayout pb;

		public TimeAndPriceHolder(View itemView) {
			super(itemView);
			startDay = (TextView) itemView
					.findViewById(R.id.tv_detail_start_day);
			endDay = (TextView) itemView.findViewById(R.id.tv_detail_end_day);
			inTime = (TextView) itemView.findViewById(R.id.tv_in_time);
			outTime = (TextView) itemView.findViewById(R.id.tv_out_time);
			detailBtn = (Button) itemView.findViewById(R.id.btn_price_detail);
			startDayLayout = (LinearLayout) itemView
					.findViewById(R.id.ll_start_day);
			endDayLayout = (LinearLayout) itemView.findViewById(R.id.ll_end_day);
			totalPrice = (TextView) itemView.findViewById(R.id.tv_total_price);
			agreeInfo = (TextView) itemView.findViewById(R.id.tv_agree_info);
			pb = (FrameLayout) itemView.findViewById(R.id.fl_progress_layout);
		}
	}

	static class HotelPolicyHolder extends RecyclerView.ViewHolder {
		public TextView hotelPolicy;
		public TextView cancelDesc;

		public HotelPolicyHolder(View itemView) {
			super(itemView);
			hotelPolicy = (TextView) itemView
					.findViewById(R.id.tv_hotel_policy);
			cancelDesc = (TextView) itemView
					.findViewById(R.id.tv_hotel_cancel_desc);
		}
	}

	static class RoomPicHolder extends RecyclerView.ViewHolder {
		public ImageViewProgress pic;

		public RoomPicHolder(View itemView) {
			super(itemView);
			// itemView is itself the tagged ImageViewProgress, so findViewWithTag returns it.
			pic = (ImageViewProgress) itemView.findViewWithTag(ROOMPICID);
		}
	}

	static class RoomDescHolder extends RecyclerView.ViewHolder {
		public TextView roomName;
		public TextView roomDesc;
		public Button detailBtn;
		public HorizontalScrollView facilitiesScro;
		public DetailCheckBoxSelectView checkBoxSelectView;
		public LinearLayout facilities;
		/**
		 * Progress overlay for the room section. It is hidden once prices succeed, and always
		 * hidden in popup mode.
		 */
		public FrameLayout pb;

		public RoomDescHolder(View itemView) {
			super(itemView);
			roomName = (TextView) itemView.findViewById(R.id.tv_room_name);
			roomDesc = (TextView) itemView.findViewById(R.id.tv_room_desc);
			detailBtn = (Button) itemView.findViewById(R.id.btn_detail_room_desc);
			facilitiesScro = (HorizontalScrollView) itemView
					.findViewById(R.id.hsl_hotel_facilities);
			checkBoxSelectView = (DetailCheckBoxSelectView) itemView
					.findViewById(R.id.check_views);
			facilities = (LinearLayout) itemView
					.findViewById(R.id.ll_facilities);
			pb = (FrameLayout) itemView.findViewById(R.id.fl_progress_layout);
		}
	}

	static class HotelStarConmentHolder extends RecyclerView.ViewHolder {
		public TextView star;
		public TextView conmentCount;
		/**
		 * Opens CommentPopuView for the hotel when the row is shown.
		 */
		public Button detailBtn; // 跳转到ConmentEx中

		public HotelStarConmentHolder(View itemView) {
			super(itemView);
			star = (TextView) itemView.findViewById(R.id.tv_hotel_star);
			conmentCount = (TextView) itemView
					.findViewById(R.id.tv_detail_conment_count);
			detailBtn = (Button) itemView.findViewById(R.id.btn_detail_desc);
		}
	}

	static class HotelDescHolder extends RecyclerView.ViewHolder {
		public TextView desc;
		public Button detailBtn;
		public HorizontalScrollView facilitiesScro;
		public LinearLayout facilities;

		public HotelDescHolder(View itemView) {
			super(itemView);
			desc = (TextView) itemView.findViewById(R.id.tv_hotel_desc);
			detailBtn = (Button) itemView.findViewById(R.id.btn_detail_desc);
			facilitiesScro = (HorizontalScrollView) itemView
					.findViewById(R.id.hsl_hotel_facilities);
			facilities = (LinearLayout) itemView
					.findViewById(R.id.ll_facilities);
		}
	}

	static class HotelPicHolder extends RecyclerView.ViewHolder {

		public ImageViewProgress pic;

		public HotelPicHolder(View itemView) {
			super(itemView);
			// Same lookup as RoomPicHolder: the tagged view is itemView itself.
			pic = (ImageViewProgress) itemView.findViewWithTag(HOTELPICID);
		}
	}

	/**
	 * Full window width with a height of three quarters of it, for example 1080 x 810.
	 */
	private ImageViewProgress createImageProgress() {
		ImageViewProgress imageView = new ImageViewProgress(mContext);
		int width = CommonUtils.getWindowWidth(mContext);
		int h = (int) (width * 0.75);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width, h);
		imageView.setLayoutParams(param);
		imageView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_1));
		return imageView;
	}

	/**
	 * A null or empty URL shows circle_bg directly; any other URL is loaded by ImageLoader with
	 * options. The view is inflated without a parent, so the caller's addView supplies the layout
	 * params.
	 */
	private RelativeLayout createPolicyView(String url, String name) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.detail_bed_icon, null);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		if (url == null || url.equals("")) {
			icon.setImageResource(R.drawable.circle_bg);
		} else {
			loader.displayImage(url, icon, options);
		}

		TextView tv = (TextView) layout.findViewById(R.id.tv_text);
		tv.setText(name);
		return layout;
	}

	/**
	 * optionalVisi sets the optional marker's visibility when the cell is created.
	 */
	private RelativeLayout createPolicyView(int pic, String name, int optionalVisi) {
		// Uses a local drawable resource, so no image is loaded.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.detail_bed_icon, null);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		layout.findViewById(R.id.iv_optional).setVisibility(optionalVisi);
		icon.setImageResource(pic);
		TextView tv = (TextView) layout.findViewById(R.id.tv_text);
		tv.setText(name);
		return layout;
	}

	/**
	 * The listener is optional. Every call site checks it for null before calling.
	 */
	public void setPriceChangeListener(
			PriceChangeListener priceChangeListener) {
		this.priceChangeListener = priceChangeListener;
	}
}
