/*
 * Shows a vertical strip of hotel pictures in a RecyclerView, one image per PicInfo URL. Each row
 * is an ImageViewProgress built in code, about the window width and three quarters as tall. The
 * first row gets a small top margin and the last a large bottom margin.
 */
package com.evtelio.zbooking.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.PicInfo;
import com.evtelio.zbooking.selfView.ImageViewProgress;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelPicAdapter extends RecyclerView.Adapter {
    private Map<Integer, View> catchView;

    private Context mContext;
    public List<PicInfo> rpicList;
    /**
     * Tag that marks the image view so the holder can find it. findViewWithTag also matches the
     * view it is called on, and here the item view is the image itself.
     */
    private static final int PICID = 1097;
    private int viewType = 999;

    public HotelPicAdapter(Context context, List<PicInfo> picList) {
        mContext = context;
        catchView = new HashMap<>();
        this.rpicList = picList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ImageViewProgress imageViewWithCallBack = createImageProgress();

        imageViewWithCallBack.setTag(PICID);
        return new RoomPicHolder(imageViewWithCallBack);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoomPicHolder helper = (RoomPicHolder) holder;
        helper.pic.setImageWithUrl(rpicList.get(position).url);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.pic.getLayoutParams();
        //首位设置上边距，末尾设置较大的下边距
        int top = position == 0 ? ViewUtils.dipTopx(mContext, 1f) : 0;
        int bottom = position == getItemCount() - 1 ? ViewUtils.dipTopx(mContext, 50f) : ViewUtils.dipTopx(mContext, 1f);

        params.setMargins(ViewUtils.dipTopx(mContext, 1f), top, ViewUtils.dipTopx(mContext, 3f), bottom);

    }


    @Override
    public int getItemCount() {
        return rpicList == null ? 0 : rpicList.size();
    }

    private ImageViewProgress createImageProgress() {
        ImageViewProgress imageViewWithCallBack = new ImageViewProgress(mContext);
        // For example, on a 1080px-wide window at density 3, the width is 1080 minus 6 = 1074 and
        // the height is 805, since the cast drops the .5.
        int w = CommonUtils.getWindowWidth(mContext) - ViewUtils.dipTopx(mContext, 2f);
        int h = (int) (w * 0.75);
        RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(w, h);
        imageViewWithCallBack.setLayoutParams(param);
        imageViewWithCallBack.setBackgroundColor(mContext.getResources().getColor(R.color.gray_1));
        return imageViewWithCallBack;
    }


    static class RoomPicHolder extends RecyclerView.ViewHolder {
        public ImageViewProgress pic;

        public RoomPicHolder(View itemView) {
            super(itemView);
            pic = (ImageViewProgress) itemView.findViewWithTag(PICID);
        }

    }
}
