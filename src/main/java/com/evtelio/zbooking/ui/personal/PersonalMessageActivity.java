/*
 * Displays the profile passed in as a UserInfoModel under intent extra "data_1": name, phone, a
 * verified or unverified label, and the avatar loaded through Universal Image Loader. Tapping the
 * avatar or the update text opens PersonalMessageUpdateActivity with that model. The back button
 * and hardware back close the screen with a slide-up exit animation. initView must run before
 * initOnClick and initData, which use the fields it sets.
 */
package com.evtelio.zbooking.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.UserInfoModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;

import net.nova123.lib.ui.roundimage.RoundImageView;

public class PersonalMessageActivity extends BaseActivity
{

    private TextView nameTextView;
    private TextView phoneTextView;
    private TextView checkTextView;
    private TextView updateTextView;

    private RoundImageView roundImageView;
    private UserInfoModel userInfoModel;

    private Context mContext;
    private ThreadPoolExecutor mThreadPoolExecutor;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);

        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = this;

        initView();
        initOnClick();
        initData();

    }

    @Override
    public void onClick(View v)
    {
        // Both the avatar and the update text lead to the editor, passing userInfoModel on under
        // the same "data_1" key.
        if (v == updateTextView || v == roundImageView)
        {
            Intent intent = new Intent(mContext, PersonalMessageUpdateActivity.class);
            intent.putExtra("data_1", userInfoModel);
            startActivity(intent);
        }
        else
        {
            // The back button has no field, so it is matched by id; any other view reaching here
            // is ignored.
            if (v.getId() == R.id.btn_back)
            {
                finish();

                overridePendingTransition(R.anim.null_hide, R.anim.hide_translatey_top);
            }
        }
    }

    private void initOnClick()
    {
        updateTextView.setOnClickListener(this);
        roundImageView.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initView()
    {
        nameTextView = (TextView) findViewById(R.id.text_name);
        phoneTextView = (TextView) findViewById(R.id.text_phone);
        checkTextView = (TextView) findViewById(R.id.text_check);
        updateTextView = (TextView) findViewById(R.id.text_update);

        roundImageView = (RoundImageView) findViewById(R.id.roundImageView);
    }

    private void initData()
    {
        // Null if the extra is missing; then no text is set and no avatar is loaded.
        userInfoModel = (UserInfoModel) getIntent().getSerializableExtra("data_1");

        if (userInfoModel != null)
        {
            // When both names are present they are joined last name first, e.g. firstName "Ana"
            // and lastName "Li" give "Li Ana". With only one present it is shown alone, and with
            // neither the layout's text stays.
            if (!TextUtils.isEmpty(userInfoModel.firstName) && !TextUtils.isEmpty(userInfoModel.lastName))
            {
                nameTextView.setText(userInfoModel.lastName + " " + userInfoModel.firstName);
            }
            else if (!TextUtils.isEmpty(userInfoModel.firstName) && TextUtils.isEmpty(userInfoModel.lastName))
            {
                nameTextView.setText(userInfoModel.firstName);
            }
            else if (!TextUtils.isEmpty(userInfoModel.lastName) && TextUtils.isEmpty(userInfoModel.firstName))
            {
                nameTextView.setText(userInfoModel.lastName);
            }

            phoneTextView.setText(userInfoModel.phone);

            // phoneVerify is a String; only "0" and "1" change the label, and any other value
            // leaves it as laid out.
            if ("0".equals(userInfoModel.phoneVerify))
            {
                checkTextView.setText(R.string.not_check_phone);
            }
            else if ("1".equals(userInfoModel.phoneVerify))
            {
                checkTextView.setText(R.string.is_check_phone);
            }
        }

        // The shared ImageLoader instance is fetched lazily. displayImage runs only once the
        // loader is initialised, so an uninitialised loader or an empty headImg leaves the view's
        // default image.
        if (imageLoader == null)
        {
            imageLoader = ImageLoader.getInstance();
        }

        if (imageLoader.isInited() && userInfoModel != null && !TextUtils.isEmpty(userInfoModel.headImg))
        {

            // The image is cached in memory and on disk, honours EXIF orientation and is decoded
            // as ARGB_8888.
            imageLoader.displayImage(userInfoModel.headImg, roundImageView, new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).build());
        }
    }

    /**
     * Uses the same top slide-out animation as the back button.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.null_hide, R.anim.hide_translatey_top);
    }
}
