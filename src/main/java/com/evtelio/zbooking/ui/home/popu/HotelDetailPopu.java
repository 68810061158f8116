/*
 * Shows the hotel detail list for one room policy chosen in an order, fetching the hotel data from
 * the server as soon as it is constructed. The constructor sets the layout, binds the header
 * holder and the list through initView, then sends a JSON request keyed by hotel id, policy id and
 * check-in time. On success, the response becomes a HotelDetailModel with a single synthesized
 * room holding one breakfast policy built from the passed RoomInfoModel. setData then hands that
 * model to the header and to a new adapter. On failure, a retry dialog is queued for display, and
 * dismissing the popup passes the class tag to the network cancel call.
 */
package com.evtelio.zbooking.ui.home.popu;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.evtelio.zbooking.Adapter.HotelDetailRecyclerAdapter;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.BaseRequest;
import com.evtelio.zbooking.RequestModel.HotelDetailRequestModel;
import com.evtelio.zbooking.ResponseModel.BaseResponse;
import com.evtelio.zbooking.ResponseModel.HotelDetailModel;
import com.evtelio.zbooking.ResponseModel.OrderInfoModel;
import com.evtelio.zbooking.ResponseModel.PolicyInfo;
import com.evtelio.zbooking.ResponseModel.ReflashStatu;
import com.evtelio.zbooking.ResponseModel.RoomInfo;
import com.evtelio.zbooking.ResponseModel.RoomInfoModel;
import com.evtelio.zbooking.handlerTask.HandlerTaskManager;
import com.evtelio.zbooking.handlerTask.MessageTaskBase;
import com.evtelio.zbooking.http.CustomNetworkCore;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.ui.home.HotelDetailView.BaseDialogPopu;
import com.evtelio.zbooking.ui.home.HotelDetailView.HeaderViewHolper;
import com.evtelio.zbooking.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelDetailPopu extends BasePopuWindowView{
    /**
     * TAG both tags the detail request and is what onMyDismiss passes to cancel, so the two uses
     * rely on the same value.
     */
    private String TAG = "HotelDetailPopu";
    private RecyclerView mRecyclerView;
    private CustomNetworkCore netCore;
    private HotelDetailRecyclerAdapter recyclerAdapter;
    private HotelDetailModel detailModel;
    private OrderInfoModel orderInfoModel;
    private RoomInfoModel mRoomPolicy;
    private long roomPolicyId;
    private HeaderViewHolper headView;
    public HotelDetailPopu(FragmentActivity act, OrderInfoModel orderInfo, RoomInfoModel roomPolicy) {
        orderInfoModel = orderInfo;
        mRoomPolicy = roomPolicy;
        // roomPolicy.id must be a numeric string, or parseLong throws here and the popup is never
        // built.
        roomPolicyId = Long.parseLong(roomPolicy.id);
        activity = act;
        netCore = new CustomNetworkCore(act);
        // headView and initView look up views inside the layout set here, so this call has to come
        // first.
        this.setContentView(R.layout.popu_hoteldetail_layout);
        headView = new HeaderViewHolper(contentView,false);
        initView();
        // The request is sent last so its callbacks find headView and mRecyclerView already set
        // up.
        getHotelDetail();
    }

    @Override
    public void onMyDismiss() {
        netCore.cancel(TAG);
    }

    private void getHotelDetail() {
        final HotelDetailRequestModel params = new HotelDetailRequestModel();
        params.hotelId = orderInfoModel.hotelId;
        params.policyId = roomPolicyId;
        params.checkInTime = orderInfoModel.startTime;
        netCore.requestByJson(new BaseRequest() {
            @Override
            public Map<String, Object> getParams() {
                // The request model's fields are converted into a fresh parameter map each time
                // getParams is called.
                return new HashMap<String ,Object>(ObjectUtils.objectToMap(params));
            }

            @Override
            public String getUrl() {
                return RequestUrl.addHostAddress("zbooking/hotelRoom/hotelDetail");
            }

            @Override
            public String getTag() {
                return TAG;
            }
        }, new BaseResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Confirming re-issues the whole request, and each further failure builds a new
                // dialog. Cancelling does nothing, so the list stays empty.
                final BaseDialogPopu dialogPopu = new BaseDialogPopu(activity,"提示","获取酒店详情失败，是否重试",true);
                dialogPopu.setLisener(new BaseDialogPopu.BtnClickLisener() {
                    @Override
                    public void cancelClick() {

                    }

                    @Override
                    public void sureClick() {
                        getHotelDetail();
                    }
                });
                // The dialog is shown through a HandlerTaskManager task rather than directly
                // inside the error callback.
                HandlerTaskManager.getInstance().addTask(new MessageTaskBase(260) {
                    @Override
                    public void executeTask() {
                        dialogPopu.showPop();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                try{
                    detailModel = JSON.parseObject(response, HotelDetailModel.class);
                    // Other code reads the hotel field (HotelDescPopu uses detailModel.hotel
                    // throughout), so the parsed hhotelBo is copied into it.
                    detailModel.hotel = detailModel.hhotelBo;
                    RoomInfo roomInfo = new RoomInfo();
                    // The room picture is roomBo.pic when that is non-empty; otherwise it is the
                    // first entry of rPicList. If neither exists, roomPic stays unset. A null
                    // roomBo throws here and jumps to the outer catch.
                    if(TextUtils.isEmpty(detailModel.roomBo.pic)) {
                        if(detailModel.roomBo.rPicList != null && detailModel.roomBo.rPicList.size() > 0) {
                            roomInfo.roomPic = detailModel.roomBo.rPicList.get(0).url;
                        }
                    } else {
                        roomInfo.roomPic = detailModel.roomBo.pic;
                    }
                    // The price comes from the first roomPolicyPrice entry. A missing or empty
                    // list, or a non-numeric price, is swallowed and leaves hotel.price as parsed
                    // from the response.
                    try{
                        detailModel.hotel.price = Float.parseFloat(orderInfoModel.roomPolicyPrice.get(0).price);
                    } catch (Exception e) {

                    }
                    roomInfo.roomTypeName = mRoomPolicy.name;
                    roomInfo.roomType = mRoomPolicy.roomType;
                    roomInfo.roomArea = mRoomPolicy.roomArea;
                    // guestNum must be a numeric string. Otherwise the outer catch runs, and
                    // detailModel is left assigned but without rooms or a status.
                    roomInfo.guestNum = Integer.parseInt(mRoomPolicy.guestNum);
                    roomInfo.bedSize = mRoomPolicy.bedSize;
                    roomInfo.floor = mRoomPolicy.floor;
                    // A single policy is built, named by the breakfast label for the selected
                    // room's breakfast count.
                    PolicyInfo policyInfo = new PolicyInfo();
                    detailModel.selectRoomType = roomInfo.roomType;
                    detailModel.selectBreakfast = mRoomPolicy.brakfast;
                    policyInfo.policyName = getBreakfast(mRoomPolicy.brakfast);
                    policyInfo.breakfast = mRoomPolicy.brakfast;
                    List<PolicyInfo> pList = new ArrayList<>();
                    pList.add(policyInfo);
                    roomInfo.policyList = pList;
                    List<RoomInfo> rList = new ArrayList<>();
                    rList.add(roomInfo);
                    detailModel.rooms = rList;
                    // The success status is set only when every step above completed without
                    // throwing.
                    detailModel.detailStatu = ReflashStatu.REFLASH_SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parseObject throws, detailModel keeps its earlier value, which is null on a
                // first response. Once a model exists, setData runs even when later steps failed
                // partway.
                if(activity != null && detailModel != null) {
                    setData();
                }
            }
        });
    }



    /**
     * Maps a breakfast count to its label. For example, 2 gives the two-breakfast label. Zero,
     * negatives and anything above 5 fall through to the initial no-breakfast label.
     */
    private String getBreakfast(int status) {
        String breakfast = "无早";
        if(status == 1) {
            breakfast = "单早";
        } else if(status == 2) {
            breakfast = "双早";
        } else if(status == 3) {
            breakfast = "三早";
        } else if(status == 4) {
            breakfast = "四早";
        } else if(status == 5) {
            breakfast = "五早";
        }
        return breakfast;
    }

    /**
     * Same mapping pattern as getBreakfast, but counts outside 1 to 5 give an empty string.
     */
    private String getBedNum(int status) {
        String bedNum = "";
        if(status == 1) {
            bedNum = "单床";
        } else if(status == 2) {
            bedNum = "双床";
        } else if(status == 3) {
            bedNum = "三床";
        } else if(status == 4) {
            bedNum = "四床";
        } else if(status == 5) {
            bedNum = "五床";
        }
        return bedNum;
    }

    private void setData() {
        // The header and a newly created adapter both receive the same model. A successful retry
        // therefore replaces the earlier adapter instead of updating it.
        headView.initView(null,detailModel);
        recyclerAdapter = new HotelDetailRecyclerAdapter(activity,detailModel,1);
        mRecyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public void initView() {
        // The close icon and the distance row are hidden here, while the cancel area is shown and
        // wired to dismiss the popup.
        findViewById(R.id.tv_x).setVisibility(View.GONE);
        findViewById(R.id.rl_distance).setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false));
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size, so it can skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        contentView.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
