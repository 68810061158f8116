/*
 * Shows a bottom popup that lets the user take a photo, pick one from the gallery, or cancel, and
 * dims the screen behind it with a gray view while it is open. The camera choice starts an
 * activity for result with code 3023 and writes to a timestamp-named jpg under PHOTO_DIR. It keeps
 * that name in the static mFileName so the host activity's result handling can locate the file.
 * The gallery choice uses code 3021, and two helpers check a file's size and pull "url" out of a
 * JSON reply.
 */
package com.evtelio.zbooking.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;

import java.io.File;

/**
 * 提示选择拍照弹出框popwindow
 */

public class SystemCameraUtils {
	private Activity mActivity;

	private View mView;

	private PopupWindow window;

	private Button camerabButton;

	private Button photoButton;

	private Button cancelBtn;

	private Bitmap mBitmap;

	private File mCurrentPhotoFile;
	/**
	 * Resolved once at class load, from the external storage root.
	 */
	public static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/ZBooking/Photo");
	private View grayView;

	public SystemCameraUtils(Activity mActivity) {

		this.mActivity = mActivity;

	}

	private final static int PHOTO_PICKED_WITH_DATA = 3021;

	private final static int CAMERA_WITH_DATA = 3023;

	public static String mFileName;

	/**
	 * 获取选择Popwindow控件
	 */
	public PopupWindow showChoosePopupWindows() {
		mView = getCameraView();
		window = new PopupWindow(mView);

		// The popup is built without a size, so this mode makes it span the full width at its
		// content's height.
		window.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.popwin_anim_style);
		// Hides the gray overlay on every dismissal, whether by button or by outside touch.
		// grayView is assigned just below, before any dismissal can happen.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				grayView.setVisibility(View.GONE);

			}
		});
		grayView = ViewUtils.getGrayView2(mActivity, window);
		grayView.setVisibility(View.VISIBLE);
		// 设置Popwindow显示位置
		window.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
		return window;
	}

	/**
	 * 获取popWindow布局
	 */
	private View getCameraView() {
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.item_camera_choice, null);
		camerabButton = (Button) contentView.findViewById(R.id.btn_camera);
		photoButton = (Button) contentView.findViewById(R.id.btn_photo);
		cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
		camerabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first also hides the overlay before the camera app opens.
				window.dismiss();
				String state = Environment.getExternalStorageState();
				// The photo is written to external storage, so capture only proceeds when it is
				// mounted.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					Toast.makeText(mActivity, "没有SD卡", Toast.LENGTH_SHORT).show();
				}

			}
		});

		photoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();
				window.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

		return contentView;
	}

	protected void doTakePhoto() {
		try {
			if (!PHOTO_DIR.exists())
				PHOTO_DIR.mkdirs();
			// A clock value of 1234567 gives "1234567.jpg" inside PHOTO_DIR.
			mFileName=System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = ImageUtils.getTakePickIntent(mCurrentPhotoFile);
			mActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean getFileSize5M(String filePath){
		File file = new File(filePath);
		// True only when strictly greater than 5, so a size of exactly 5 returns false.
		return CommonUtils.getFileSizeM(file) > 5;
	}

	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = ImageUtils.getPhotoPickIntent();
			// If no app can handle the pick intent, the exception is swallowed and nothing
			// happens.
			mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {

		}
	}

	public static final String parseImageUrl(String str) {
		// For a reply such as {"url":"a.jpg"} this returns "a.jpg", and it returns null when the
		// key is absent.
		JSONObject obj = JSON.parseObject(str);
		String url = obj.getString("url");
		return url;
	}

}
