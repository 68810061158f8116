/*
 * A styled, full-window loading dialog that shows an animated image from dialog_progress and keeps
 * the tip text hidden. Construction inflates the layout and starts the animation. When judge is 1,
 * a different image is shown. showAnimation then sets the window animation, makes the dialog
 * non-cancelable, restarts the image animation and shows it. The back key always dismisses the
 * dialog.
 */
package com.evtelio.zbooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;

public class LoadingDialog extends Dialog {

    private TextView textView;
    private ImageView spaceshipImage;
    /**
     * Only the value 1 changes anything; the one-argument constructor leaves it 0, which keeps the
     * layout's own image.
     */
    private int judge;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        init(context);
    }

    public LoadingDialog(Context context,int judge) {
        super(context, R.style.LoadingDialog);
        // judge must be set before init, which reads it
        this.judge=judge;
        init(context);
    }

    /**
     * Must be called after construction, since init is what sets spaceshipImage.
     */
    @SuppressWarnings("deprecation")
    public void showAnimation(Context context){
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        LoadingDialog.this.setCancelable(false);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs whatever the cancelable flag is, so back still closes the dialog after
        // showAnimation called setCancelable(false).
        LoadingDialog.this.dismiss();
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_progress, null);// 得到加载view
        // This container becomes the dialog content, sized to match the parent in both directions.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        spaceshipImage = (ImageView) v.findViewById(R.id.img);
        textView= (TextView) v.findViewById(R.id.tipTextView);
        // The tip text is hidden, and nothing in this class makes it visible again.
        textView.setVisibility(View.GONE);
        if (judge==1){
           spaceshipImage.setImageResource(R.mipmap.img_waitting3);
        }
        // The animation starts here at build time and is started again in showAnimation.
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
    }

}
