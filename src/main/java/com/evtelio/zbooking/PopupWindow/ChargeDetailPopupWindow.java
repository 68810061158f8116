/*
 * Shows a booking's price breakdown in a popup: one row per RoomPolicyPriceModel with its time and
 * its price times the room count, plus the total and the room type with breakfast. The constructor
 * stores the activity and the ChargeDetailModel and takes its roomPolicyPrice list. It then calls
 * initView, which inflates the layout and finds the views, before initData, which needs those
 * views. initData attaches the inner adapter, which reads the shared mList and mChargeDetailModel,
 * and picks layout rules so that a short list keeps the total right under it while a long list
 * keeps the total and the back button in view.
 */
package com.evtelio.zbooking.PopupWindow;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.ChargeDetailModel;
import com.evtelio.zbooking.ResponseModel.RoomPolicyPriceModel;
import com.evtelio.zbooking.ui.WelcomeActivity;
import com.evtelio.zbooking.ui.home.popu.BasePopuWindowView;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.util.List;

/**
 * 费用明细
 */
public class ChargeDetailPopupWindow extends BasePopuWindowView{
    private ListView mListView;
    private RelativeLayout totalPriceLayout;
    private ImageButton backImg;
    private TextView totalPriceTextView,tagTextView,roomTypeTextView;
    private LinearLayout titleLayout;
    private ChargeDetailAdapter mChargeDetailAdapter;

    private List<RoomPolicyPriceModel> mList;
    private ChargeDetailModel mChargeDetailModel;

    public ChargeDetailPopupWindow(FragmentActivity mActivity, ChargeDetailModel mChargeDetailModel) {
        this.activity = mActivity;
        this.mChargeDetailModel = mChargeDetailModel;
        this.mList = mChargeDetailModel.roomPolicyPrice;
        initView();
        initData();
    }

    private void initData(){

        mChargeDetailAdapter = new ChargeDetailAdapter();
        mListView.setAdapter(mChargeDetailAdapter);

        // heigh is the space taken by the fixed parts, 280dp plus the status bar height, and
        // subHeigh estimates 50dp per price row; with 4 rows, subHeigh is 200dp converted to
        // pixels.
        int heigh = ViewUtils.dipTopx(activity,280)+ WelcomeActivity.STATUSBAR_HEIGHT;
        int windowHeigh = CommonUtils.getWindowHeigh(activity);
        int subHeigh = ViewUtils.dipTopx(activity,50)*mList.size();

        // If the rows fit in what is left of the window, the total goes right under the list; if
        // they do not, or exactly fill it, the total is pinned above the back button and the list
        // above the total so the list scrolls.
        if(windowHeigh - heigh > subHeigh){
            setRule(false);
        }else{
            setRule(true);
        }

        totalPriceTextView.setText("￥"+mChargeDetailModel.totalPrice);
        roomTypeTextView.setText(mChargeDetailModel.roomType+"("+mChargeDetailModel.breakfast+")");
    }

    /**
     * The casts hold only while both views sit in a RelativeLayout in popupwindow_charge_detail;
     * rules are only added to the existing params, never removed, and initData calls this once per
     * popup.
     */
    private void setRule(boolean b) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        RelativeLayout.LayoutParams priceParam = (RelativeLayout.LayoutParams) totalPriceLayout.getLayoutParams();
        if(b){
            priceParam.addRule(RelativeLayout.ABOVE,R.id.btn_back);
            param.addRule(RelativeLayout.ABOVE,R.id.relative_price);
        }else{
            priceParam.addRule(RelativeLayout.BELOW,R.id.listview_message);
        }
        mListView.setLayoutParams(param);
        totalPriceLayout.setLayoutParams(priceParam);
    }

    @Override
    public void initView() {
        contentView = View.inflate(activity, R.layout.popupwindow_charge_detail, null);
        mListView = (ListView) contentView.findViewById(R.id.listview_message);
        totalPriceLayout = (RelativeLayout) contentView.findViewById(R.id.relative_price);
        tagTextView = (TextView) contentView.findViewById(R.id.text_tag);
        roomTypeTextView = (TextView) contentView.findViewById(R.id.text_roomType);
        backImg = (ImageButton) contentView.findViewById(R.id.btn_back);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.linear_title);
        totalPriceTextView = (TextView) contentView.findViewById(R.id.text_totalPrice);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    class ChargeDetailAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list shows no rows, and getItem and getItemId then return null and 0.
            return mList == null ? 0:mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null:mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mList == null ? 0:position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A row is inflated only when no recycled view is offered, and its text views are kept
            // in a ViewHolder tag so recycled rows skip findViewById.
            if(convertView == null){
                mViewHolder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_listview_moneyexplain, null);
                mViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.text_time);
                mViewHolder.moneyTextView = (TextView) convertView.findViewById(R.id.text_money);

                convertView.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            RoomPolicyPriceModel model = mList.get(position);
            mViewHolder.timeTextView.setText(model.time);
            // An empty or null roomNum counts as one room; price 200 with roomNum "2" shows "￥200
            // x 2", and with no roomNum it shows "￥200 x 1"; the product itself is not computed.
            if(TextUtils.isEmpty(mChargeDetailModel.roomNum)){
                mViewHolder.moneyTextView.setText("￥"+model.price + " x " + 1);
            }else{
                mViewHolder.moneyTextView.setText("￥"+model.price + " x " + mChargeDetailModel.roomNum);
            }

            return convertView;
        }

        class ViewHolder{
            TextView timeTextView,moneyTextView;
        }
    }

}
