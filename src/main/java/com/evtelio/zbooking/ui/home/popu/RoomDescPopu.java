/*
 * Shows one room type's details in a popup, with one choice group for the bed (room type) and one
 * for the breakfast policy. The current choice lives in detailModel's selectRoomType and
 * selectBreakfast, and this popup reads and writes them, so changes stay in the model the caller
 * passed in. initView builds the bed group from rooms and the breakfast group from the chosen
 * room's policies, then fills in the text. A bed change keeps the breakfast if the new room offers
 * it and otherwise takes the room's first policy. Both kinds of change rebuild the text. showType
 * 0 shows the price; any other value hides the price row.
 */
package com.evtelio.zbooking.ui.home.popu;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.HotelDetailModel;
import com.evtelio.zbooking.ResponseModel.PolicyInfo;
import com.evtelio.zbooking.ResponseModel.RoomInfo;
import com.evtelio.zbooking.ResponseModel.Status;
import com.evtelio.zbooking.selfView.CancelCheckGrop;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;

public class RoomDescPopu extends BasePopuWindowView implements
		View.OnClickListener,
		CancelCheckGrop.CancelOnCheckChangeListener {
	/** 取消 */
	private LinearLayout cancelLayout;

	/** 房型 */
	private TextView roomSize, personNum, floor, bedName, roomAndbf, network,
			price;

	/**
	 * Shared with the caller and changed in place by onCheckedChanged.
	 */
	private HotelDetailModel detailModel;
	private CancelCheckGrop breakGroup;
	private CancelCheckGrop bedGroup;
	private int showType = 0;
	
	public RoomDescPopu(FragmentActivity context,
			HotelDetailModel hotelDetailModel, int showType) {
		this.detailModel = hotelDetailModel;
		this.activity = context;
		this.showType = showType;
		initView();
	}

	@Override
	public void initView() {

		contentView = View.inflate(activity, R.layout.popu_room_desc, null);

		cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

		breakGroup = (CancelCheckGrop) contentView
				.findViewById(R.id.rg_breakfast);

		bedGroup = (CancelCheckGrop) contentView
				.findViewById(R.id.rg_bed_name);

		// Buttons follow the order of rooms, so a checked position in bedGroup is also an index
		// into rooms.
		String[] beds = new String[detailModel.rooms == null ? 0
				: detailModel.rooms.size()];

		for (int i = 0; i < detailModel.rooms.size(); i++) {
			beds[i] = detailModel.rooms.get(i).roomTypeName;
		}

		bedGroup.initView(beds, R.layout.radio_bt_styl2);

		// Passes the selected room's position, or -1 when selectRoomType matches no room.
		bedGroup.check(getSeleRoomId());

		// When selectRoomType is not in rooms, the first room stands in, with no bed checked.
		RoomInfo roomInfo = getRoomInfoByType(detailModel.selectRoomType);
		if (roomInfo == null) {
			roomInfo = detailModel.rooms.get(0);
		}

		// No listeners are attached during these first checks, so they cannot reach
		// onCheckedChanged while the text views below are still unassigned.
		resetBreakView(roomInfo);

		breakGroup.setOnCheckedChangeListener(this);
		bedGroup.setOnCheckedChangeListener(this);

		roomSize = (TextView) contentView.findViewById(R.id.tv_room_size);
		personNum = (TextView) contentView.findViewById(R.id.tv_person_num);
		floor = (TextView) contentView.findViewById(R.id.tv_floor);
		bedName = (TextView) contentView.findViewById(R.id.tv_bed);
		roomAndbf = (TextView) contentView.findViewById(R.id.tv_room_type);
		network = (TextView) contentView.findViewById(R.id.tv_network);
		price = (TextView) contentView.findViewById(R.id.tv_total_price);

		cancelLayout.setOnClickListener(this);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// Returns true for every key, so all keys are consumed here, not just back.
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

		updateTextInfo(roomInfo);
	}

	/**
	 * Returns the index in rooms of the selected type: with types [2, 4] and selectRoomType 4 it
	 * gives 1, and -1 when there is no match.
	 */
	private int getSeleRoomId() {
		for (int i = 0; i < detailModel.rooms.size(); i++) {
			RoomInfo roomInfo = detailModel.rooms.get(i);
			if (detailModel.selectRoomType == roomInfo.roomType) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Position of the policy whose breakfast equals selectBreakfast, or -1 when none does or
	 * selectRoomType is not in rooms.
	 */
	private int getSeleBreakId() {
		RoomInfo roomInfo = getRoomInfoByType(detailModel.selectRoomType);
		for (int j = 0; roomInfo != null && j < roomInfo.policyList.size(); j++) {
			PolicyInfo pInfo = roomInfo.policyList.get(j);
			if (pInfo.breakfast == detailModel.selectBreakfast) {
				return j;
			}
		}
		return -1;
	}

	// 更新房型及价格信息
	private void updateTextInfo(RoomInfo roomInfo) {

		if (detailModel == null || detailModel.rooms == null) {
			return;
		}

		roomSize.setText(roomInfo.roomArea + "平米");
		personNum.setText(roomInfo.guestNum + "人");
		floor.setText(roomInfo.floor + "层");
		bedName.setText(roomInfo.roomTypeName);

		// A breakfast the room does not offer is shown by its stored name.
		String bfStr = getSeleBreakId() == -1 ? detailModel.selectBreakfastName
				: roomInfo.policyList.get(getSeleBreakId()).policyName;

		roomAndbf.setText(roomInfo.roomTypeName + "(" + bfStr + ")");
		network.setText(roomInfo.broadband + " " + roomInfo.wireless);

		// Only the first status price is shown. With ".0", a price of 358 displays as "￥358.0"; an
		// empty statusList, or a breakfast the room does not offer, leaves 0, shown as "￥.0".
		if (showType == 0) {
			DecimalFormat decimalFormat = new DecimalFormat(".0");// 格式化设置
			int totalPrice = 0;
			// Finds the policy in this room whose breakfast equals the selected breakfast, or null
			// when there is none.
			PolicyInfo selectPolicy = getIndexBreakfast(roomInfo, detailModel.selectBreakfast);
			
			// 只取第一条价格
			Iterator<Status> statusIterator = (selectPolicy == null ? Collections.<Status>emptyList()
					: selectPolicy.statusList).iterator();
			if (statusIterator.hasNext()) {
				Status status = statusIterator.next();
				totalPrice += status.saleBasePrice;
			}

			String p = decimalFormat.format(totalPrice);//返回String

			price.setText("￥" + p);
		} else {
			
			// Any showType other than 0 hides the whole price row.
			findViewById(R.id.ll_price).setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the first policy whose breakfast equals count, or null.
	 */
	private PolicyInfo getIndexBreakfast(RoomInfo room, int count) {
		for (PolicyInfo bf : room.policyList) {
			if (bf.breakfast == count) {
				return bf;
			}
		}

		return null;
	}

	/**
	 * 根据房型获取房间信息
	 */
	private RoomInfo getRoomInfoByType(int roomType) {
		// Returns the first room with this type, or null; callers other than initView and
		// getSeleBreakId use the result without a null check.
		for (final RoomInfo room : detailModel.rooms) {

			if (room.roomType == roomType) {
				return room;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// ll_cancel notifies clickLisener, if one is set, before dismissing.
		switch (v.getId()) {
		case R.id.ll_cancel:

			if (clickLisener != null) {
				clickLisener.onClick();
			}
			dismiss();
			break;
		case R.id.ll_yes:
			dismiss();
			break;

		default:
			break;
		}
	}

	public View getContentView() {
		return this.contentView;
	}

	/**
	 * Optional; when it is null, cancel just dismisses.
	 */
	private ButtonOnClick clickLisener;

	public interface ButtonOnClick {
		public void onClick();
	}

	public ButtonOnClick getClickLisener() {
		return clickLisener;
	}

	public void setClickLisener(ButtonOnClick clickLisener) {
		this.clickLisener = clickLisener;
	}

	@Override
	public void onCheckedChanged(CancelCheckGrop group, CompoundButton v,
			int checkedId, boolean isCheck) {

		// checkedId is a button position, which matches the index in rooms because beds were built
		// in rooms order.
		if (group == bedGroup) {
			if (isCheck) {
				detailModel.selectRoomType = detailModel.rooms
						.get(checkedId).roomType;
				boolean hasBreakfast = false;
				RoomInfo roomInfo = getRoomInfoByType(detailModel.selectRoomType);
				// Checks every policy; hasBreakfast becomes true when any policy offers the
				// current breakfast.
				for (int p = 0; p < roomInfo.policyList.size(); p++) {
					PolicyInfo pInfo = roomInfo.policyList.get(p);
					if (pInfo.breakfast == detailModel.selectBreakfast) {
						hasBreakfast = true;
					}
				}

				// If selectBreakfast is 2 and the new room's policies offer [0, 1],
				// selectBreakfast becomes 0. This assumes the room has at least one policy.
				if (!hasBreakfast) {
					detailModel.selectBreakfast = roomInfo.policyList.get(
							0).breakfast;
				}
				// The model is updated first because resetBreakView and updateTextInfo both read
				// the selection from detailModel.
				resetBreakView(roomInfo);
				updateTextInfo(roomInfo);
			}
		} else if (group == breakGroup) {

			if (isCheck) {

				// checkedId indexes the current room's policyList, matching the name order set by
				// resetBreakView.
				detailModel.selectBreakfast = getRoomInfoByType(
						detailModel.selectRoomType).policyList
						.get(checkedId).breakfast;
			}
			// The text is refreshed on both check and uncheck events.
			updateTextInfo(getRoomInfoByType(detailModel.selectRoomType));
		}

	}

	/**
	 * Rebuilds the breakfast buttons in policyList order, then checks the one matching the model,
	 * or passes -1 when none does.
	 */
	private void resetBreakView(RoomInfo roomInfo) {
		String[] names = new String[roomInfo.policyList.size()];
		for (int j = 0; j < roomInfo.policyList.size(); j++) {

			PolicyInfo pInfo = roomInfo.policyList.get(j);
			names[j] = pInfo.policyName;
		}

		// Old buttons are removed first so the new room's policies do not pile up on the previous
		// ones.
		breakGroup.removeAllViews();
		breakGroup.initView(names, R.layout.radio_bt_styl2);
		breakGroup.check(getSeleBreakId());
	}

}
