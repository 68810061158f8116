/*
 * A RelativeLayout that stacks three centred views built in code in the constructor: a full-size
 * image, a small spinner and a hidden empty-state panel with an icon and a text. setImageWithUrl
 * and setImageWithUrlCrice fetch a URL through the shared ImageLoader and switch the spinner and
 * the image on or off as loading starts, fails or completes. setEmpty swaps the image and spinner
 * for the empty panel. Because loadImage is used rather than a display call bound to a view, the
 * listener callbacks set the bitmap on the ImageView themselves.
 */
package com.evtelio.zbooking.selfView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.utils.ImageUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.lang.reflect.Field;

/**
 * 描述:下载图片时显示进度条
 */
public class ImageViewProgress extends RelativeLayout{
    private ImageView imageView;
    private ProgressBar bar;
    private LinearLayout emptyLayout;
    private ImageView emptyImg;
    private TextView emptyText;
    /**
     * Rebuilt on every load call.
     */
    private DisplayImageOptions options;
   
    public ImageViewProgress(Context context) {
        this(context,null);
    }

    public ImageViewProgress(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImageViewProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Uses the small style, but its indeterminate drawable is replaced and its size is fixed
        // at 40dp square.
        bar = new ProgressBar(context,null,android.R.attr.progressBarStyleSmall);
        bar.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_large));
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewUtils.dipTopx(context, 40), ViewUtils.dipTopx(context, 40));
        barParams.addRule(CENTER_IN_PARENT);
        bar.setVisibility(VISIBLE);
        // 通过反射修改进度条动画时长
        try{
            // getDeclaredField looks only at the bar's exact runtime class. If the field is not
            // declared there, the exception is printed and the default duration is kept.
            Field duration=bar.getClass().getDeclaredField("mDuration");
            duration.setAccessible(true);
            try{
                duration.setInt(bar, 1500);
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }catch(NoSuchFieldException e){
            e.printStackTrace();
        }
        // The image fills the whole view, and CENTER_CROP crops it to fit.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.addRule(CENTER_IN_PARENT);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(VISIBLE);

        emptyLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        // Hidden until setEmpty(true) is called.
        emptyLayout.setVisibility(GONE);
        emptyImg =new ImageView(context);
        LinearLayout.LayoutParams emptyImgParams =new LinearLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        emptyImgParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyText = new TextView(context);
        LinearLayout.LayoutParams emptyTextParams = new LinearLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        emptyTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyTextParams.topMargin = ViewUtils.dipTopx(context, 10);
        emptyImg.setImageResource(R.mipmap.loading_icon);
        emptyImg.setScaleType(ImageView.ScaleType.CENTER);
        emptyText.setText(getResources().getString(R.string.home_empty_icon));
        emptyText.setTextSize((float)13.5);
        emptyText.setTextColor(getResources().getColor(R.color.grey_date));
        emptyLayout.addView(emptyImg,emptyImgParams);
        emptyLayout.addView(emptyText,emptyTextParams);

        // Children are drawn in the order added, so the spinner and the empty panel sit on top of
        // the image.
        addView(imageView, imageParams);
        addView(bar,barParams);
        addView(emptyLayout,params);
    }

    //设置进度条显示
    public void showProgressBar(int progressBar){
        // Expects a View visibility constant: VISIBLE, INVISIBLE or GONE.
        bar.setVisibility(progressBar);
    }

    //加载图片并显示为圆形
    public void setImageWithUrlCrice(final String url) {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(getResources().getDrawable(R.mipmap.def_hotel2)) // resource or drawable
                .showImageOnFail(getResources().getDrawable(R.mipmap.def_hotel2)) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // A null or empty URL skips the loader and shows the default image, rounded, right away.
        if (url != null && !url.equals("")) {
            ImageLoader loader = ImageLoader.getInstance();
            loader.loadImage(url, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    bar.setVisibility(VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    bar.setVisibility(INVISIBLE);
                    imageView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.mipmap.def_hotel2);
                }

                @Override
                public void onLoadingComplete(String s, View view
                        , Bitmap loadedImage) {
                    bar.setVisibility(INVISIBLE);
                    imageView.setVisibility(VISIBLE);
                    // Converted to a round bitmap before display.
                    imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // A cancelled load starts again with the same URL, so every cancellation
                    // issues a new request.
                    setImageWithUrlCrice(url);
                }
            });

        } else {
            bar.setVisibility(INVISIBLE);
            imageView.setVisibility(VISIBLE);
            imageView.setImageBitmap(ImageUtils.toRoundBitmap(
                    BitmapFactory.decodeResource(getResources(),R.mipmap.def_hotel2)));
        }
    }

    //设置是否显示空状态及其文字
    public void setEmpty(boolean isEmpty,String name){
        // true hides the image and spinner with GONE and shows name. false shows them again, and
        // the spinner stays visible until a load callback hides it.
        if(isEmpty){
            emptyLayout.setVisibility(VISIBLE);
            emptyText.setText(name);
            imageView.setVisibility(GONE);
            bar.setVisibility(GONE);
        }else{
            emptyLayout.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            bar.setVisibility(View.VISIBLE);
        }
    }

    public void setImageWithUrl(final String url){
        // The tag records the URL this view wants now, and the nullbg image is shown until a load
        // finishes.
        imageView.setTag(url);
        imageView.setImageResource(R.mipmap.nullbg);
        if (url != null && !url.equals("")){
            // Clears any empty state, which also makes the spinner visible immediately.
            setEmpty(false,null);
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(getResources().getDrawable(R.mipmap.loading_icon)) // resource or drawable
                    .showImageOnFail(getResources().getDrawable(R.mipmap.loadicon_error)) // resource or drawable
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

            ImageLoader loader = ImageLoader.getInstance();
            loader.loadImage(url, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    bar.setVisibility(VISIBLE);
                    // Loaded images are stretched with FIT_XY; the failure branch switches to
                    // CENTER so the error icon keeps its size.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    bar.setVisibility(INVISIBLE);
                    imageView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.mipmap.loadicon_error);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingComplete(String s, View view
                        , Bitmap loadedImage) {
                    bar.setVisibility(INVISIBLE);
                    imageView.setVisibility(VISIBLE);
                    // 只显示与当前tag对应的图片，避免复用时错位
                    if(s.equals(imageView.getTag())){
                        imageView.setImageBitmap(loadedImage);
                    }
                    LogUtils.d(s+"view tag="+imageView.getTag());
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    setImageWithUrl(url);
                }
            });

        } else{
            // A null or empty URL shows the empty panel with fixed text instead of loading
            // anything.
            setEmpty(true,"无图片");
        }
    }
}
