/*
 * Builds a popup that shows one hotel's name, grade, address, phone, HTML introduction and a grid
 * of facility icons, all taken from the HotelDetailModel the caller passes in. The constructor
 * stores the model and the image options, then calls initView. initView inflates the layout and
 * fills every view in one pass, so the model must already hold a non-null hotel. Facility entries
 * are placed three per inflated row, and each icon is loaded through the shared ImageLoader.
 * Tapping the phone number opens a confirmation dialog that starts a call, and the cancel area
 * dismisses the popup.
 */
package com.evtelio.zbooking.ui.home.popu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.HotelDetailModel;
import com.evtelio.zbooking.ResponseModel.PicInfo;
import com.evtelio.zbooking.ui.home.HotelDetailView.BaseDialogPopu;

public class HotelDescPopu extends BasePopuWindowView implements View.OnClickListener {
    private TextView hotelName;
    private TextView hotelStar;
    private TextView hotelAddress;
    private TextView hotelPhone;
    private TextView hotelDesc;
    private LinearLayout cancelBt;
    private LinearLayout facilitiLayout;
    private TextView tvFacitilis;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * iconIds and nameIds are parallel arrays: slot n of a three-slot row uses iconIds[n] for the
     * image and nameIds[n] for its label, so both must keep three entries that match the row
     * layout.
     */
    int[] iconIds = {R.id.icon1,R.id.icon2,R.id.icon3};
    int[] nameIds = {R.id.tv_text1,R.id.tv_text2,R.id.tv_text3};
    private HotelDetailModel detailModel;
    private WebView webView;

    public HotelDescPopu(FragmentActivity act, HotelDetailModel model) {
        activity = act;
        detailModel = model;
        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // Images are cached both in memory and on disk, so reopening the popup can reuse them.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(activity.getResources().getDrawable(R.drawable.circle_bg))
                .showImageForEmptyUri(act.getResources().getDrawable(R.drawable.circle_bg))
                .showImageOnFail(act.getResources().getDrawable(R.drawable.circle_bg))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        // initView reads both detailModel and options, so it must run after both are assigned.
        initView();
    }

    @Override
    public void initView() {
        contentView = View.inflate(activity, R.layout.popu_hotel_desc,null);
        hotelName = (TextView) contentView.findViewById(R.id.tv_hotel_name);
        hotelName.setText(detailModel.hotel.name);
        hotelStar = (TextView) contentView.findViewById(R.id.tv_hotel_star);
        hotelStar.setText(detailModel.hotel.gradeName);
        hotelAddress = (TextView) contentView.findViewById(R.id.tv_hotel_addres);
        hotelAddress.setText(detailModel.hotel.address);
        hotelPhone = (TextView) contentView.findViewById(R.id.tv_phone);
        hotelPhone.setText(detailModel.hotel.phone);
        hotelPhone.setOnClickListener(this);
        hotelDesc = (TextView) contentView.findViewById(R.id.tv_desc);
        cancelBt = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
        cancelBt.setOnClickListener(this);
        facilitiLayout = (LinearLayout) contentView.findViewById(R.id.ll_facilities);
        tvFacitilis = (TextView) contentView.findViewById(R.id.tv_faciliti);
        webView = (WebView) contentView.findViewById(R.id.webview);
        // Returning true consumes the long-click, which keeps the WebView from running its default
        // long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // A null or empty introduction leaves the WebView with no content loaded.
        if(!TextUtils.isEmpty(detailModel.hotel.introduction)) {
            webView.loadData(detailModel.hotel.introduction,"text/html; charset=UTF-8", null);
        }
        if(detailModel.hotel.iconList != null && detailModel.hotel.iconList.size() > 0) {
            // This is ceiling division of the icon count by three. For example, 7 icons give 7/3 =
            // 2 plus 1 for the remainder, so 3 rows; 6 icons give exactly 2 rows.
            int row = detailModel.hotel.iconList.size()/3 + (detailModel.hotel.iconList.size()%3 == 0 ? 0:1);
            for (int i=0; i<row;i++) {
                LinearLayout facitiItem = (LinearLayout) View.inflate(activity, R.layout.thrre_icon_item, null);
                for (int n=0; n<3; n++) {
                    // realNum is the icon's index in the list. With 7 icons, the last row (i = 2)
                    // fills slot 0 with index 6. Slots 1 and 2 of that row fail the size check and
                    // keep whatever the row layout gives them.
                    int realNum = i*3 + n;
                    if(realNum < detailModel.hotel.iconList.size()) {
                        PicInfo picInfo = detailModel.hotel.iconList.get(realNum);
                        ImageView icon = (ImageView) facitiItem.findViewById(iconIds[n]);
                        TextView name =  (TextView) facitiItem.findViewById(nameIds[n]);
                        icon.setVisibility(View.VISIBLE);
                        name.setVisibility(View.VISIBLE);
                        // An empty URL shows the placeholder directly instead of going through the
                        // image loader.
                        if(TextUtils.isEmpty(picInfo.url)) {
                            icon.setImageResource(R.drawable.circle_bg);
                        } else {
                            imageLoader.displayImage(picInfo.url, icon,options);
                        }
                        name.setText(picInfo.name);
                    }
                }
                // Rows are appended in list order beneath whatever the facilities layout already
                // holds.
                facilitiLayout.addView(facitiItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone:
               // The dialog is final so the listener below can dismiss it from either button.
               final BaseDialogPopu dialogPopu = new BaseDialogPopu(activity,"拨打电话",detailModel.hotel.phone,true);
                dialogPopu.setLisener(new BaseDialogPopu.BtnClickLisener() {
                    @Override
                    public void cancelClick() {
                        dialogPopu.dismiss();
                    }

                    @Override
                    public void sureClick() {
                        // ACTION_CALL places the call without the dialer step, which Android
                        // allows only when the app holds the CALL_PHONE permission.
                        Uri uri = Uri.parse("tel:"+ detailModel.hotel.phone);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        dialogPopu.dismiss();
                    }
                });
                dialogPopu.getContentTv().setTextColor(activity.getResources().getColor(R.color.blue));
                dialogPopu.showPop();
                break;
            case R.id.ll_cancel:
                dismiss();
                break;
        }
    }
}
