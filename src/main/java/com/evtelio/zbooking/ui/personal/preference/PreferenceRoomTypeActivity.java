/*
 * Shows two bed options as check boxes, preselects the one matching the user's cached favored bed,
 * and passes the chosen option's position on to the service preference screen. The request model
 * and photo address arrive as the intent extras "data" and "data_2" and are forwarded under the
 * same keys, so the model travels on with bedType added. The next button's label doubles as state:
 * a bed type is written only while it reads the next string.
 */
package com.evtelio.zbooking.ui.personal.preference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.PreferenceRequestModel;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.user.User;

import net.nova123.lib.ui.roundimage.RoundImageView;

public class PreferenceRoomTypeActivity extends BaseActivity {

	private Context mContext;
	private Button nextBtn;
	private CheckBox firstCB, secondCB;
	private RoundImageView roundImageView;
	private PreferenceRequestModel  mPreferenceRequestModel=new PreferenceRequestModel();
	private User mUser=User.getUser();
	private ImageLoader imageLoader;
	private String photoAddress;
	/**
	 * 1 or 2 for the last clicked box; stays 0 until a box is clicked or a favored bed matches.
	 */
	private int bedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_room_type);
		mContext=this;
		// initView must run first, because initOnClick and initData use the views it looks up.
		initView();
		initOnClick();
		initData();
		setBackBtn(R.id.btn_back);

	}

	private void initData() {
		// Replaces the field's initial model with the one passed in; getSerializableExtra returns
		// null if "data" is absent, and a new model then stands in.
		mPreferenceRequestModel=(PreferenceRequestModel)getIntent().getSerializableExtra("data");
		if (mPreferenceRequestModel==null)
			mPreferenceRequestModel=new PreferenceRequestModel();
		if(imageLoader==null){
			imageLoader= ImageLoader.getInstance();
		}
		// An empty photo extra falls back to the user's head image, and the image is shown only if
		// the ImageLoader instance reports it is initialized.
		photoAddress=getIntent().getStringExtra("data_2");
		if(TextUtils.isEmpty(photoAddress)){
			photoAddress=mUser.getHeadImg();
		}
		if(!TextUtils.isEmpty(photoAddress)&&imageLoader.isInited()){
			imageLoader.displayImage(photoAddress,roundImageView,
					new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build());
		}
		// Labels and preselection come from the preference response cached on the user; without it
		// the boxes keep their layout text and none is preselected here.
		if (mUser.getPreferenceResponseModel()!=null){
			PreferenceResponseModel	mPreferenceResponseModel=mUser.getPreferenceResponseModel();
			if (mPreferenceResponseModel.bedList!=null&&mPreferenceResponseModel.bedList.size()>0)
				firstCB.setText(mPreferenceResponseModel.bedList.get(0).name);
			if (mPreferenceResponseModel.bedList!=null&&mPreferenceResponseModel.bedList.size()>1)
				secondCB.setText(mPreferenceResponseModel.bedList.get(1).name);
			// bedPosition holds the option's position (1 or 2), not the bedType from the response; that
			// position is what is later sent as bedType.
			if (mPreferenceResponseModel.bedList!=null&&mPreferenceResponseModel.bedList.size()!=0&&mPreferenceResponseModel.favorBed!=null&&mPreferenceResponseModel.favorBed.favBedType.equals(mPreferenceResponseModel.bedList.get(0).bedType)){
				firstCB.setChecked(true);
				nextBtn.setText(R.string.next);
				bedPosition=1;
			}else if (mPreferenceResponseModel.bedList!=null&&mPreferenceResponseModel.bedList.size()>1&&mPreferenceResponseModel.favorBed!=null&&mPreferenceResponseModel.favorBed.favBedType.equals(mPreferenceResponseModel.bedList.get(1).bedType)) {
				secondCB.setChecked(true);
				nextBtn.setText(R.string.next);
				bedPosition=2;
			}

		}

	}

	@Override
	public void onClick(View v) {

		// The two boxes act as a single choice: clicking one clears the other, and setChecked does
		// not run this click handler, so clearing causes no second pass. The label turns to the
		// next string and falls back to not_setting only if the clicked box ended unchecked.
		if (firstCB==v||secondCB==v){
			nextBtn.setText(R.string.next);
			if (firstCB==v){
				if (!firstCB.isChecked()){
					nextBtn.setText(R.string.not_setting);
				}
				// bedPosition is set even when the box was just unchecked; the button label then keeps
				// it from being sent.
				bedPosition=1;
				secondCB.setChecked(false);
			}else if (secondCB==v){
				if (!(secondCB.isChecked())){
					nextBtn.setText(R.string.not_setting);
				}
				bedPosition=2;
				firstCB.setChecked(false);
			}
		}else if (nextBtn==v){
			// Example: the second box checked gives the next label and bedType "2"; unchecking it
			// sets not_setting, so bedType becomes "" while bedPosition is still 2.
			if (nextBtn.getText().toString().equals(getString(R.string.next))){
				mPreferenceRequestModel.bedType=bedPosition+"";
			}else {
				mPreferenceRequestModel.bedType="";
			}
			Intent intent =new Intent(mContext,PreferenceServiceActivity.class);
			// data_1 is forwarded only for 555 or 666; any other value is dropped, so the next
			// screen reads its default of 0. The 555 case also records a stat event.
			if (getIntent().getIntExtra("data_1",0)==555){
				intent.putExtra("data_1",555);
				StatService.onEvent(mContext, "preference_hotel", "跳过编好设置-品牌", 1);
			}else if (getIntent().getIntExtra("data_1",0)==666){
				intent.putExtra("data_1",getIntent().getIntExtra("data_1",0));
			}
			intent.putExtra("data", mPreferenceRequestModel);
			intent.putExtra("data_2", photoAddress);
			startActivity(intent);
		}
	}

	private void initOnClick() {
		nextBtn.setOnClickListener(this);
		firstCB.setOnClickListener(this);
		secondCB.setOnClickListener(this);
	}

	private void initView() {
		nextBtn=(Button)findViewById(R.id.btn_next);
		firstCB=(CheckBox)findViewById(R.id.check_first);
		secondCB=(CheckBox)findViewById(R.id.check_second);
		roundImageView=(RoundImageView)findViewById(R.id.roundImageView);
	}
}
