/*
 * Lets the user edit a first name, last name and phone number and replace the head image, starting
 * from the UserInfoModel passed in the "data_1" extra. Saving validates the fields, sends them
 * through the shared ThreadPoolExecutor and, in onSuccess, copies the names into the User
 * singleton before closing back to PersonalCenterActivity. A head image comes from the camera or
 * the album, is cropped, and comes back as PHOTORESOULT. uploadPhoto then sends it on a worker
 * thread. That thread and the progress listener report to mHandler, which updates the views on the
 * main thread. Phone verification state lives in cachePhone, cacheYanzheng and the label text of
 * checkTextView.
 */
package com.evtelio.zbooking.ui.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.PersonalMessageRequestModel;
import com.evtelio.zbooking.ResponseModel.UserInfoModel;
import com.evtelio.zbooking.http.ProgressOutHttpEntity;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ImageUtils;
import com.evtelio.zbooking.utils.SystemCameraUtils;
import com.evtelio.zbooking.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.nova123.lib.ui.roundimage.RoundImageView;

/**
 * 个人信息管理
 * */
public class PersonalMessageUpdateActivity extends BaseActivity {

	private EditText mingEditText, xingEditText;// 拼音的名和姓
	private EditText phoneEditText;//输入手机号
	private TextView checkTextView;// 验证手机号
	private Button saveBtn;// 修改完成按钮
	private RoundImageView roundImageView;
	private ProgressBar progressBar, mProgressBar2;// 加载头像的progressbar
	private TextView tagTextView;
	private ImageLoader imageLoader;// 图片加载缓存
	
	/**
	 * Set by the upload thread from the server reply and read by mHandler when it handles
	 * UPLOAD_SUCCESS.
	 */
	private String httpPhoto;//后台存在硬盘的头像地址
	private Context mContext;// 创建popup窗体的上下文
	/**
	 * Phone number known to be stored on the server; the text watcher compares the typed number
	 * against it to restore the verified label.
	 */
	private String cachePhone;// 得到后台缓存的电话号
	/**
	 * "0" means not verified and "1" means verified; any other value leaves the label as it is.
	 */
	private String cacheYanzheng;// 后台缓存的电话是否已验证
	private UserInfoModel userInfoModel;
	private User mUser=User.getUser();
	private ThreadPoolExecutor mThreadPoolExecutor;
	
	private SystemCameraUtils mSystemCameraUtils=new SystemCameraUtils(this);
	// 照相
	private static final int CAMERA_WITH_DATA = 3023;
	// 从相册中选择
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	// 裁剪图片
	private static final int PHOTORESOULT = 999;
	
	 
	private static final int UPLOAD_SUCCESS = 666;// 上传成功
	private static final int UPLOAD_FAIL = 66666;// 上传失败
	private static final int UPDATE_MESSAGE = 111;// 用户信息更改
	
	private static final int UPLOAD_PHOTO = 555;//上传头像的准备工作
	private static final int UPLOAD_SUCCESS2 = 666666;// 没等后台给回头像文件地址，先将本地的头像显示
	
	public static final int CHECK_PHONE=888;//手机验证成功

	private View mView;// 创建popupwindow的布局
	private PopupWindow mPopupWindow;
	/**
	 * Runs on the main thread, so the upload thread and progressListener post messages here
	 * instead of touching views themselves.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPLOAD_SUCCESS) {// 上传成功后 因为后台回来的是固定的地址
												// 重新
												// 进行imageview加载
				progressBar.setVisibility(View.GONE);
				tagTextView.setVisibility(View.GONE);

				// The new head image is shown and stored in the User only when the loader is ready
				// and the server gave back a non-empty address; the progress bar is hidden either
				// way.
				if (imageLoader.isInited()&&!TextUtils.isEmpty(httpPhoto)) {
					imageLoader.displayImage(httpPhoto,
							roundImageView, new DisplayImageOptions.Builder()
									.cacheInMemory(true).cacheOnDisk(true)
									.considerExifParams(true)
									.bitmapConfig(Bitmap.Config.ARGB_8888)
									.build());
					// 删除压缩过后的文件
					if (new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg").exists()) {
						new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg")
								.delete();
					}
					
					mUser.setHeadImg(httpPhoto);
				}
			} else if (msg.what == UPLOAD_FAIL) {
				progressBar.setVisibility(View.GONE);
				// 删除压缩过后的文件
				if (new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg").exists()) {
					new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg")
							.delete();
				}
				
				showToast("上传失败",false);
			}else if(msg.what==UPLOAD_SUCCESS2){
				progressBar.setVisibility(View.GONE);
				// msg.obj holds the local cropped file path set by progressListener, so the local
				// picture appears before the server address arrives.
				Bitmap bm=BitmapFactory.decodeFile((String) msg.obj);
				roundImageView.setImageBitmap(bm);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_message_update);
		mThreadPoolExecutor=ThreadPoolExecutor.getINSTANCE();
		mContext = this;

		// Views must be bound before click listeners, data filling and the text watcher use them.
		initView();
		initOnClick();
		initData();
		initEvent();
		
		setBackBtn(R.id.btn_back);
	}
	
	private void initEvent(){
		phoneEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: with cachePhone "13800000000" and cacheYanzheng "1", typing any other
				// number shows not-verified and enables the check link, and typing the same number
				// back shows verified and disables it.
				if(cachePhone!=null&&cachePhone.equals(phoneEditText.getText().toString())){
					if("0".equals(cacheYanzheng)) {
						checkTextView.setText(R.string.not_check_phone);
						checkTextView.setEnabled(true);
					}else if("1".equals(cacheYanzheng)){
						checkTextView.setText(R.string.is_check_phone);
						checkTextView.setEnabled(false);
					}
				}else {
					checkTextView.setText(R.string.not_check_phone);
					checkTextView.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == saveBtn) {
			// verification also requires the phone to be verified, so saving is blocked until the
			// check link shows the verified text.
			if(verification()) {
				PersonalMessageRequestModel model=new PersonalMessageRequestModel();
					model.lastName=xingEditText.getText().toString();
					model.firstName=mingEditText.getText().toString();
					model.phone=phoneEditText.getText().toString();
				
				// Swaps the save button for mProgressBar2 until onSuccess, onFail or onHttpFail
				// restores it.
				showSaveBtnDialog();
				mThreadPoolExecutor.updatePersonalMessage(UPDATE_MESSAGE, model, this);
				
			}
		}else if(v==checkTextView) {
			if(verificationPhone()){
				Intent intent = new Intent(mContext, PersonalCheckPhoneActivity.class);
				intent.putExtra("data_1", phoneEditText.getText().toString());
				// The number typed now goes to the check screen; onActivityResult treats it as
				// verified only when the result code equals CHECK_PHONE.
				startActivityForResult(intent, CHECK_PHONE);
			}
			
		}else if (v == roundImageView) {
			// A visible progress bar means an upload is running, so a new picture cannot be picked
			// until it ends.
			if (progressBar.getVisibility() == View.VISIBLE) {
				// 说明等待上传完毕
				showToast(R.string.uploading, false);
			} else {
				window = mSystemCameraUtils.showChoosePopupWindows();
			}
		}
		
		// Runs after every click, hiding the keyboard 300 ms later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				CommonUtils.hideKeyboard(PersonalMessageUpdateActivity.this);
			}
		}, 300);
	}
	
	@Override
	protected void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		if(requestCode==UPDATE_MESSAGE) {
			showToast(R.string.update_success, false);
			dismissSaveBtnDialog();
			mUser.setLastName(xingEditText.getText().toString());
			mUser.setFirstName(mingEditText.getText().toString());
			// The user name is the two fields joined with no separator, for example "Li" and
			// "Ming" give "LiMing".
			mUser.setUsername(xingEditText.getText().toString()+mingEditText.getText().toString());
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Waits 1000 ms so the success toast is still on screen when the activity
					// closes with its slide animation.
					closeBackActivitysTo(PersonalCenterActivity.class);
					finish();
					overridePendingTransition(R.anim.null_hide, R.anim.hide_translatey_top);
				}
			}, 1000);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHECK_PHONE:
			if(resultCode==CHECK_PHONE){
				// The number in the box at the time of the result becomes the cached verified
				// number, so later edits are checked against it by the text watcher.
				cachePhone=phoneEditText.getText().toString();
				cacheYanzheng="1";
				checkTextView.setText(R.string.is_check_phone);
				checkTextView.setEnabled(false);
			}
			break;
		case PHOTORESOULT:
			// The crop result is always read from the fixed "soult.jpg" file in PHOTO_DIR, and
			// mFileName is changed to match so the upload sends that name.
			if (resultCode == RESULT_OK) {
				// 选定的文件地址
				photoAddress = new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg").getPath();
				// 设置上传时的名字
				SystemCameraUtils.mFileName = "soult.jpg";
				uploadPhoto(photoAddress);

				if (window != null && window.isShowing())
					window.dismiss();
				// Reset right after the upload thread starts, so the new upload begins with no
				// completed transfer recorded.
				isUpload = false;
			}
			break;
		// 如果是直接从相册获取
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// Album picks are turned into a file path and sent to cropping; the upload happens
				// only after the crop returns PHOTORESOULT.
				String selectedImagePath = ImageUtils.getPath(this, uri);
				ImageUtils.startPhotoZoom(this, Uri.fromFile(new File(selectedImagePath)));
			}
			break;
		// 如果从照相机获取
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// The camera writes to PHOTO_DIR under the current mFileName, so the captured file
				// is looked up by that name.
				File f = new File(SystemCameraUtils.PHOTO_DIR, SystemCameraUtils.mFileName);
				if (f.exists()) {
					photoAddress = f.getAbsolutePath();
					ImageUtils.startPhotoZoom(this, Uri.fromFile(new File(photoAddress)));

					if (window != null && window.isShowing())
						window.dismiss();
				} else {
					Toast.makeText(this, "文件不存在！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	/**
	 * Set to true by progressListener when the transfer reaches 100; while true, an exception in
	 * the upload thread does not report a failure.
	 */
	private boolean isUpload=false;//标记有没有上传
	private void uploadPhoto(String photoAddress) {
		Log.e("Tag", "photoAddress==" + photoAddress);
		// Checks run in order: size over 5 MB, then file format, then network; only when all pass
		// does the progress bar appear and a thread start.
		if (mSystemCameraUtils.getFileSize5M(photoAddress)) {
			showToast(R.string.image_size_bigger_than_5m, false);
			
		} else if (!ImageUtils.isPhotoFormat(photoAddress)) {
			showToast(" 上传图片格式只能为\n  .png/.jpg/.bmp/.gif", false);
		} else if (!CommonUtils.isNetworkAvailable(this)) {
			showToast(R.string.check_network, false);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", SystemCameraUtils.mFileName);
					try {
						// The form field "name" carries mFileName, and progress callbacks go to
						// progressListener while the upload runs.
						String result = UploadUtil.getInstance().uploadSubmit(RequestUrl.addHostAddress(
								"storage/headimg/upload"), map, new File(photoAddress), progressListener,mHandler);
						Log.e("...", "a==" + result);
						// A non-null reply is parsed for the server image address; a null reply
						// counts as a failure.
						if (result != null) {
							// 头像上传成功
							httpPhoto = SystemCameraUtils.parseImageUrl(result);// 服务器端头像地址
							Message message=Message.obtain();
							message.what=UPLOAD_SUCCESS;
							mHandler.sendMessage(message);
						} else {
							// 头像上传失败
							Message message=Message.obtain();
							message.what=UPLOAD_FAIL;
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// An exception after the transfer hit 100 sends no failure, because the
						// local image is already shown by UPLOAD_SUCCESS2.
						if(!isUpload){
							Message message=Message.obtain();
							message.what=UPLOAD_FAIL;
							mHandler.sendMessage(message);
						}
						e.printStackTrace();
					}
				}
			}).start();

		}
	}
	
	/**
	 * Holds the popup's child views so they are looked up only once and then taken from the view
	 * tag.
	 */
	class DialogViewHolder {
		TextView contentTextView;
		Button cancelBtn;
		Button confirmBtn;
	}
	
	private View createDialogView(String content) {
		DialogViewHolder mDialogViewHolder;
		// The popup layout is inflated once and kept in mView; later calls reuse it and only reset
		// the text and listeners.
		if (mView == null) {
			mDialogViewHolder = new DialogViewHolder();
			mView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
			mDialogViewHolder.contentTextView = (TextView) mView.findViewById(R.id.textView_pop);
			mDialogViewHolder.cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
			mDialogViewHolder.confirmBtn = (Button) mView.findViewById(R.id.btn_sure);
			mView.setTag(mDialogViewHolder);
		} else {
			mDialogViewHolder = (DialogViewHolder) mView.getTag();
		}

		mDialogViewHolder.contentTextView.setText(content);
		mDialogViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mDialogViewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming runs uploadPhoto again with the last chosen photoAddress, then closes
				// the popup.
				uploadPhoto(photoAddress);
				mPopupWindow.dismiss();
			}
		});
		return mView;
	}

	private void initOnClick() {
		checkTextView.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		roundImageView.setOnClickListener(this);
		
	}
	
	private void initData(){
		// Every field stays empty when the extra is absent, and cachePhone and cacheYanzheng stay
		// null.
		userInfoModel=(UserInfoModel) getIntent().getSerializableExtra("data_1");

		if (userInfoModel != null) {
			if(!TextUtils.isEmpty(userInfoModel.firstName)){
				mingEditText.setText(userInfoModel.firstName);
				// Moves the cursor to the end of the filled text.
				mingEditText.setSelection(mingEditText.getText().toString().length());
			}
			
			if(!TextUtils.isEmpty(userInfoModel.lastName)){
				xingEditText.setText(userInfoModel.lastName);
				xingEditText.setSelection(xingEditText.getText().toString().length());
			}
			
			cachePhone=userInfoModel.phone;
			phoneEditText.setText(cachePhone);
			if("0".equals(userInfoModel.phoneVerify)) {
				checkTextView.setText(R.string.not_check_phone);
				checkTextView.setEnabled(true);
			}else if("1".equals(userInfoModel.phoneVerify)){
				checkTextView.setText(R.string.is_check_phone);
				checkTextView.setEnabled(false);
			}
			// The verify flag is cached after the label is set, so the text watcher's later checks
			// use the same value.
			cacheYanzheng=userInfoModel.phoneVerify;
		}
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();

		// The current head image loads only if the loader is ready and an address exists;
		// otherwise the hint text stays visible.
		if (imageLoader.isInited() && userInfoModel != null && !TextUtils.isEmpty(userInfoModel.headImg)) {
			imageLoader.displayImage(userInfoModel.headImg, roundImageView);
			tagTextView.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mingEditText = (EditText) findViewById(R.id.edit_ming);
		xingEditText = (EditText) findViewById(R.id.edit_xing);
		phoneEditText=(EditText) findViewById(R.id.edit_phone);
		checkTextView = (TextView) findViewById(R.id.text_check);
		saveBtn = (Button) findViewById(R.id.btn_next);
		roundImageView = (RoundImageView) findViewById(R.id.imgBtn_head);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
		tagTextView=(TextView) findViewById(R.id.text_tag);
		mProgressBar2=(ProgressBar) findViewById(R.id.progressbar2);
	}
	
	private boolean verification(){
		boolean bool=false;
		// Only both names empty is rejected; either one alone is enough to save.
		if(TextUtils.isEmpty(mingEditText.getText().toString())&&TextUtils.isEmpty(xingEditText.getText().toString())) {
			showToast(R.string.Empty_xingMing,false);
		}else if(verificationPhone()) {
			// Verification state is read from the label text, so it depends on not_check_phone
			// being exactly the text that initData, the watcher or onActivityResult last set.
			if(getString(R.string.not_check_phone).equals(checkTextView.getText().toString())) {
				showToast(R.string.check_phone, false);
			}else {
				bool=true;
			}
		}
		return bool;
	}
	
	private boolean verificationPhone(){
		boolean bool=false;
		// Shows a toast for an empty or malformed number and returns false; the check link and
		// saving both use it.
		if(TextUtils.isEmpty(phoneEditText.getText().toString())) {
			showToast(R.string.Empty_phone,false);
		}else if(!CommonUtils.isMobile(phoneEditText.getText().toString())){
			showToast(R.string.right_phone, false);
		}else bool=true;
		return bool;
	}

	private void showSaveBtnDialog() {
		mProgressBar2.setVisibility(View.VISIBLE);
		saveBtn.setVisibility(View.GONE);
	}
	
	private void dismissSaveBtnDialog(){
		saveBtn.setVisibility(View.VISIBLE);
		mProgressBar2.setVisibility(View.GONE);
	}
	
	@Override
	protected void onHttpFail(int requestCode, int result, String msg) {
		// Both failure callbacks restore the save button so the user can try again.
		super.onHttpFail(requestCode, result, msg);
		dismissSaveBtnDialog();
	}
	
	@Override
	protected void onFail(int requestCode, int result, Object obj) {
		super.onFail(requestCode, result, obj);
		dismissSaveBtnDialog();
	}

	private PopupWindow window;// 选择获取图片的窗口显示类
	
	private String photoAddress;//选择的照片的地址
	
	private ProgressOutHttpEntity.ProgressListener progressListener=new ProgressOutHttpEntity.ProgressListener() {
		
		@Override
		public void transferred(long transferred) {
			Log.e("   ", "...百分比=="+transferred);
			// The value 100 is treated as complete; it posts the local path so the cropped picture
			// shows before the server reply is parsed.
			if(transferred==100){
				isUpload=true;
				//这时图片还没转换成功
				Message message=Message.obtain();
				message.what=UPLOAD_SUCCESS2;
				message.obj=photoAddress;
				mHandler.sendMessage(message);
			}
		}
	};

}
