/*
 * Collects the user's first name, last name and phone number, and can upload an avatar photo,
 * before moving on to PreferencePriceActivity. Tapping the avatar opens a chooser popup, and its
 * results return through onActivityResult. Those results either go to a crop step or go straight
 * to uploadPhoto. uploadPhoto checks the file and network, uploads on a background thread and
 * reports progress and outcome to mHandler, which updates the views on the main thread. The next
 * button validates the fields and sends them through the shared executor, and onSuccess passes the
 * uploaded photo URL forward. httpPhoto, photoAddress and isUpload are shared between the upload
 * thread and the main thread.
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
import android.text.TextUtils;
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
import com.evtelio.zbooking.http.ProgressOutHttpEntity;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.personal.preference.PreferencePriceActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ImageUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.SystemCameraUtils;
import com.evtelio.zbooking.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.nova123.lib.ui.roundimage.RoundImageView;

public class PersonalMessageSettingActivity extends BaseActivity {

	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 判断来自相册的通知
	private static final int CAMERA_WITH_DATA = 3023;// 判断来自相机的通知

	/**
	 * Request code for the profile update, matched in onSuccess to tell it apart from other
	 * requests handled by the base activity.
	 */
	private static final int UPDATE_MESSAGE = 111;// 更新信息界面
	private Button nextBtn;

	/**
	 * Built with this during construction, before onCreate. Here it is only used for the 5M size
	 * check, because onClick builds its own instance to show the popup.
	 */
	private SystemCameraUtils mSystemCameraUtils = new SystemCameraUtils(this);
	private RoundImageView roundImageView;
	private ProgressBar progressBar;
	private EditText mingEditText;
	private EditText xingEditText;
	private EditText phoneEditText;

	private ThreadPoolExecutor mThreadPoolExecutor;

	private ProgressBar mProgressBar2;
	/**
	 * Written by the upload thread and read by mHandler and onSuccess. It stays null when no
	 * upload has completed, so the data_2 extra can be null.
	 */
	private String httpPhoto;// 服务器返回图片的网址
	private String photoAddress;// 手机本地图片的地址
	private ImageLoader imageLoader;
	private Context mContext;
	private User mUser;
	private PopupWindow window;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, the
	 * main thread, so view updates posted from the upload thread run safely here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPLOAD_SUCCESS) {
				progressBar.setVisibility(View.GONE);
				// The remote image is only shown when the ImageLoader singleton was initialised
				// elsewhere. Returning early on an empty URL also skips deleting the temporary
				// file.
				if (imageLoader.isInited()) {
					if (TextUtils.isEmpty(httpPhoto))
						return;
					imageLoader.displayImage(httpPhoto, roundImageView,
							new DisplayImageOptions.Builder()
									.cacheInMemory(true).cacheOnDisk(true)
									.considerExifParams(true)
									.bitmapConfig(Bitmap.Config.ARGB_8888).build());
					// The temporary camera file soult.jpg is removed once the server copy is
					// displayed, and also on failure below.
					File file = new File(SystemCameraUtils.PHOTO_DIR,
							"soult.jpg");
					if (file.exists()) {// 删除照片
						new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg")
								.delete();
					}
				}
			} else if (msg.what == UPLOAD_FAIL) {
				progressBar.setVisibility(View.GONE);
				showToast("上传失败", false);
				File file = new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg");
				if (file.exists()) {// 删除照片
					new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg").delete();
				}
			} else if (msg.what == UPLOAD_SUCCESS2) {
				// Sent by progressListener when the transfer reaches 100. It previews the local
				// file from msg.obj before the server reply arrives.
				progressBar.setVisibility(View.GONE);
				Bitmap bm = BitmapFactory.decodeFile((String) msg.obj);
				roundImageView.setImageBitmap(bm);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_message_setting);
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		mContext = this;
		mUser = User.getUser();
		initView();
		initOnClick();
		initEvent();
		initData();

		// A data_1 value of UPLOAD_PHOTO marks the mandatory setup flow: back is hidden so the
		// user must finish, and onSuccess forwards the marker and finishes this screen.
		if (getIntent().getIntExtra("data_1", 0) == UPLOAD_PHOTO) {
			findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
			setBackBtn(R.id.btn_back);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == roundImageView) {
			// A visible upload spinner means an upload is running, so a second pick is refused.
			if (progressBar.getVisibility() == View.VISIBLE) {
				showToast(R.string.uploading, false);
			} else {
				SystemCameraUtils mSystemCameraUtils = new SystemCameraUtils(
						this);
				// The popup is kept in window so onActivityResult can dismiss it after a camera
				// result.
				window = mSystemCameraUtils.showChoosePopupWindows();
			}

			// The keyboard is hidden after 300 ms in both branches, giving the popup or button
			// state time to settle.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					CommonUtils.hideKeyboard(PersonalMessageSettingActivity.this);
				}
			}, 300);
		} else if (v == nextBtn) {
			if (verification()) {
				PersonalMessageRequestModel model = new PersonalMessageRequestModel();
				model.lastName = (xingEditText.getText().toString());
				model.firstName = (mingEditText.getText().toString());
				model.phone = (phoneEditText.getText().toString());
				// Swaps the next button for mProgressBar2 before the request starts, so a double
				// tap cannot submit twice.
				showNextBtnDialog();
				mThreadPoolExecutor.updatePersonalMessage(UPDATE_MESSAGE,
						model, this);//更新用户信息
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					CommonUtils.hideKeyboard(PersonalMessageSettingActivity.this);
				}
			}, 300);
		}
	}

	@Override
	protected void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		if (requestCode == UPDATE_MESSAGE) {
			dismissNextBtnDialog();
			Intent intent = new Intent(mContext,
					PreferencePriceActivity.class);
			// Forwards the setup-flow marker to PreferencePriceActivity. Outside that flow this
			// screen is not finished and stays on the back stack.
			if (getIntent().getIntExtra("data_1", 0) == UPLOAD_PHOTO) {
				intent.putExtra("data_1", UPLOAD_PHOTO);
			}
			intent.putExtra("data_2", httpPhoto);//更新头像
			startActivity(intent);
			if (getIntent().getIntExtra("data_1", 0) == UPLOAD_PHOTO) {
				this.finish();
			}
			// Saves hasPersonalMessage=true in the stored user info after navigation starts, so
			// this flag survives restarts.
			NetUser user = SharePreferenceUtils.getUserInfo(mContext);
			user.hasPersonalMessage = true;
			SharePreferenceUtils.saveUserInfo(mContext, user);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers fall through untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 999 uploads the photo at PHOTO_DIR/soult.jpg straight away, without a
			// crop step. mFileName is set first because the upload thread sends it as the "name"
			// form field.
			case 999:// 来自相机
				// 用户点击了从照相机获取
				if (resultCode == RESULT_OK) {
					photoAddress = new File(SystemCameraUtils.PHOTO_DIR,
							"soult.jpg").getPath();
					SystemCameraUtils.mFileName = "soult.jpg";
					uploadPhoto(photoAddress);
					window.dismiss();
					// Clears the completion flag for the new upload. The thread was already
					// started above, so this runs after the start.
					isUpload = false;
				}
				break;
			case PHOTO_PICKED_WITH_DATA:// 来自相册
				// 用户点击了从相册获取
				Uri uri = data.getData();
				String selectedImagePath = ImageUtils.getPath(this, uri);
				photoAddress = selectedImagePath;
				ImageUtils.startPhotoZoom(PersonalMessageSettingActivity.this,
						Uri.fromFile(new File(selectedImagePath)));
				break;
			case CAMERA_WITH_DATA:// 来自相机
				// A camera capture is cropped only if the file PHOTO_DIR/mFileName exists;
				// otherwise a "file does not exist" toast is shown.
				File f = new File(SystemCameraUtils.PHOTO_DIR,
						SystemCameraUtils.mFileName);
				if (f.exists()) {
					photoAddress = f.getAbsolutePath();
					ImageUtils.startPhotoZoom(
							PersonalMessageSettingActivity.this,
							Uri.fromFile(new File(photoAddress)));
					window.dismiss();
				} else
					Toast.makeText(PersonalMessageSettingActivity.this,
							"文件不存在！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onHttpFail(int requestCode, int result, String msg) {
		// The base class handles the error first, then the next button is restored. onFail below
		// does the same.
		super.onHttpFail(requestCode, result, msg);
		dismissNextBtnDialog();
	}

	@Override
	protected void onFail(int requestCode, int result, Object obj) {
		super.onFail(requestCode, result, obj);
		dismissNextBtnDialog();
	}

	/**
	 * 上传头像
	 * 
	 * @param photoAddress
	 */
	private void uploadPhoto(final String photoAddress) {
		// The checks run in order: over 5M, then the .png/.jpg/.bmp/.gif format, then network.
		// Only when all pass is the spinner shown and the thread started.
		if (mSystemCameraUtils.getFileSize5M(photoAddress)) {
			showToast(R.string.image_size_bigger_than_5m, false);
		} else if (!ImageUtils.isPhotoFormat(photoAddress)) {
			showToast(" 上传图片格式只能为\n  .png/.jpg/.bmp/.gif", false);
		} else if (!CommonUtils.isNetworkAvailable(PersonalMessageSettingActivity.this)) {
			showToast(R.string.check_network, false);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {

					Map<String, String> map = new HashMap<String, String>();
					map.put("name", SystemCameraUtils.mFileName);

					try {
						// UploadUtil receives both progressListener and mHandler and returns the
						// response body, or null when there is no result.
						String result = UploadUtil.getInstance().uploadSubmit(
								RequestUrl.addHostAddress("storage/headimg/upload"), map,
								new File(photoAddress), progressListener,
								mHandler); // 执行上传任务

						Log.e("...", "a==" + result);

						if (result != null) {
							// httpPhoto is set before UPLOAD_SUCCESS is sent, so the handler reads
							// the new URL.
							httpPhoto = SystemCameraUtils.parseImageUrl(result);
							Message message = Message.obtain();
							message.what = UPLOAD_SUCCESS;
							mHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = UPLOAD_FAIL;
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// A failure message is posted only if the progress listener has not yet
						// reported 100. If it has, the local preview stays and no failure toast
						// appears.
						if (!isUpload) {
							Message message = Message.obtain();
							message.what = UPLOAD_FAIL;
							mHandler.sendMessage(message);
						}
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private PopupWindow mPopupWindow;

	private View mView;

	/**
	 * Caches the three views of the popup layout in the inflated view's tag, so later calls skip
	 * findViewById.
	 */
	class DialogViewHolder {
		Button confirmBtn;
		Button cancelBtn;
		TextView contentTextView;
	}

	/**
	 * Inflates popupwindow_common once and reuses mView afterwards. The text and both click
	 * listeners are set again on every call, so confirm always retries uploadPhoto with the
	 * current photoAddress.
	 */
	private View createDialogView(String content) {
		DialogViewHolder mDialogViewHolder;
		if (mView == null) {
			mDialogViewHolder = new DialogViewHolder();

			mView = LayoutInflater.from(mContext).inflate(
					R.layout.popupwindow_common, null);
			mDialogViewHolder.contentTextView = (TextView) mView
					.findViewById(R.id.textView_pop);
			mDialogViewHolder.cancelBtn = (Button) mView
					.findViewById(R.id.btn_cancel);
			mDialogViewHolder.confirmBtn = (Button) mView
					.findViewById(R.id.btn_sure);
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
				uploadPhoto(photoAddress);
				mPopupWindow.dismiss();
			}
		});
		return mView;
	}

	private void initData() {
		nextBtn.setBackgroundResource(R.drawable.blue_btn);
		nextBtn.setTextColor(getResources().getColor(R.color.white));
		// getInstance only returns the singleton. Whether it is configured is checked later with
		// isInited in mHandler.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}

		// Shows the keyboard on the first-name field after 300 ms, once the layout is ready to
		// take focus.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				CommonUtils.showKeyboard(mingEditText);
			}
		}, 300);
	}

	private void initEvent() {
	}

	private void initOnClick() {
		roundImageView.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	private void initView() {
		roundImageView = (RoundImageView) findViewById(R.id.imgBtn_head);
		mingEditText = (EditText) findViewById(R.id.edit_ming);
		xingEditText = (EditText) findViewById(R.id.edit_xing);
		phoneEditText = (EditText) findViewById(R.id.edit_phone);
		nextBtn = (Button) findViewById(R.id.btn_next);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// A second spinner takes the next button's place while the profile update runs.
		mProgressBar2 = (ProgressBar) findViewById(R.id.progressbar2);
	}

	/**
	 * 校验
	 * 
	 * @return
	 */
	private boolean verification() {
		// Only one of the two name fields is required. For example, an empty first name with last
		// name "Li" passes this check. The phone must then be non-empty and pass
		// CommonUtils.isMobile. Each failure shows a toast and returns the keyboard to the field
		// at fault after 300 ms.
		if (TextUtils.isEmpty(mingEditText.getText().toString())
				&& TextUtils.isEmpty(xingEditText.getText().toString())) {
			showToast(R.string.Empty_xingMing, false);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					CommonUtils.showKeyboard(mingEditText);
				}
			}, 300);
			return false;
		} else if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
			showToast(R.string.Empty_phone, false);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					CommonUtils.showKeyboard(phoneEditText);
				}
			}, 300);
			return false;
		} else if (!CommonUtils.isMobile(phoneEditText.getText().toString())) {
			showToast(R.string.right_phone, false);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					CommonUtils.showKeyboard(phoneEditText);
				}
			}, 300);
			return false;
		}
		return true;
	}

	/**
	 * Hides the next button while the update request runs, so it cannot be submitted twice;
	 * onSuccess, onFail and onHttpFail restore it.
	 */
	private void showNextBtnDialog() {
		mProgressBar2.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.GONE);
	}

	/**
	 * Undoes showNextBtnDialog. It is called from onSuccess, onFail and onHttpFail, so the button
	 * comes back on every outcome.
	 */
	private void dismissNextBtnDialog() {
		nextBtn.setVisibility(View.VISIBLE);
		mProgressBar2.setVisibility(View.GONE);
	}

	/**
	 * Message codes for mHandler. UPLOAD_PHOTO is instead an intent extra value for the setup
	 * flow.
	 */
	private static final int UPLOAD_SUCCESS = 666;
	private static final int UPLOAD_SUCCESS2 = 666666;
	private static final int UPLOAD_FAIL = 66666;
	private static final int UPLOAD_PHOTO = 555;
	/**
	 * Set by progressListener on the upload thread once the transfer reaches 100, and read in the
	 * upload thread's catch block.
	 */
	private boolean isUpload = false;
	/***
	 * 上传进度
	 */
	private ProgressOutHttpEntity.ProgressListener progressListener = new ProgressOutHttpEntity.ProgressListener() {
		@Override
		public void transferred(long transferred) {
			// Only a value of exactly 100 triggers the local preview, and it is treated as
			// completion of the upload.
			if (transferred == 100) {
				Log.e("   ", "...已经百分百==" + transferred);
				isUpload = true;
				Message message = Message.obtain();
				message.what = UPLOAD_SUCCESS2;
				// Passes the path held in photoAddress at callback time, which mHandler decodes
				// with BitmapFactory.
				message.obj = photoAddress;
				mHandler.sendMessage(message);
			}
		}
	};
}
