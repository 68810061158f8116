/*
 * Bitmap and Intent helpers for avatar and map-marker images and for the photo flow. toRoundBitmap
 * cuts the centered square of a bitmap into a circle, and drawPic uses it to place a picture
 * inside a marker frame. getPath turns a picked Uri into a readable file path, copying the content
 * into the cache when needed. startPhotoZoom sends an image to a crop activity, with the output
 * file and request code fixed by the constants here.
 */
package com.evtelio.zbooking.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 图片工具：圆形头像、地图标记图标、拍照/相册/裁剪的 Intent
 */
public class ImageUtils {

	/** 裁剪结果的请求码，调用者在 onActivityResult 中以 999 接收 */
	private static final int PHOTO_ZOOM = 999;
	/** 裁剪结果固定写到 PHOTO_DIR/soult.jpg，调用者从这里读取并上传 */
	private static final String ZOOM_FILE_NAME = "soult.jpg";
	/**
	 * Side in pixels of the square crop output.
	 */
	private static final int ZOOM_SIZE = 300;

	/**
	 * 把图片裁成圆形（取中间的正方形）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The output is square with the shorter side; a 200×100 input gives a 100×100 result.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts by half the excess on each axis; for 200×100 that is (-50, 0), so the circle
		// samples x 50..150 of the source.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * 把酒店图片画进地图标记的外框（frame 的上部正方形区域，留出边框），返回画好的 frame
	 */
	public static Bitmap drawPic(Context context, Bitmap pic, Bitmap frame) {
		// An immutable frame is copied, which leaves the caller's bitmap untouched; a mutable one
		// is drawn into in place and returned.
		Bitmap result = frame.isMutable() ? frame : frame.copy(Bitmap.Config.ARGB_8888, true);
		if (pic == null) {
			return result;
		}
		int width = result.getWidth();
		// Margin is a tenth of the frame width, at least 1 px. A 100 px wide frame gives 10 px,
		// and size = min(100, height) − 20.
		int margin = Math.max(1, width / 10);
		int size = Math.min(width, result.getHeight()) - margin * 2;
		if (size <= 0) {
			return result;
		}
		// Scales so the shorter side equals size while keeping the aspect. A 160×120 picture at
		// size 80 becomes 106×80 (integer division), and toRoundBitmap then cuts the centered
		// 80×80.
		Bitmap round = toRoundBitmap(Bitmap.createScaledBitmap(pic,
				size * pic.getWidth() / Math.min(pic.getWidth(), pic.getHeight()),
				size * pic.getHeight() / Math.min(pic.getWidth(), pic.getHeight()), true));
		Canvas canvas = new Canvas(result);
		// Centered horizontally and placed margin px from the top, so the rest of the frame below
		// the circle stays visible.
		canvas.drawBitmap(round, (width - size) / 2f, margin, new Paint(Paint.ANTI_ALIAS_FLAG));
		return result;
	}

	/**
	 * 相册/文件 Uri 对应的本地文件路径；取不到路径时把内容复制到缓存目录再返回该文件的路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the provider for the DATA column; any exception is logged and the code falls
			// through to the copy below.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A path is returned only if it names a file that can be read; otherwise the content is
		// copied.
		if (path != null && new File(path).canRead()) {
			return path;
		}
		// 新系统上常读不到 DATA 列：复制一份到缓存目录
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// If the provider gives no stream, the path from the query is returned as is, which
			// may be null.
			if (in == null) {
				return path;
			}
			// Each call writes a new file named by the current time in ms, with .jpg whatever the
			// content.
			File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// On a failed copy the caller again gets the queried path, possibly null or
			// unreadable.
			return path;
		} finally {
			// Both streams are closed here whatever happens above; an error while closing is only
			// logged.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否为可上传的图片格式（.png/.jpg/.bmp/.gif）
	 */
	public static boolean isPhotoFormat(String path) {
		if (path == null) {
			return false;
		}
		// Locale.US keeps the lowercasing independent of the device locale, for example the
		// Turkish dotless i.
		String lower = path.toLowerCase(Locale.US);
		return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				|| lower.endsWith(".bmp") || lower.endsWith(".gif");
	}

	/**
	 * 拍照的 Intent，照片写到 f
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 从相册选图的 Intent，结果的 data.getData() 是图片的 Uri
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// Limits the picker to images; the result's getData() is a content Uri to pass to getPath.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 裁剪图片（正方形），结果写到 SystemCameraUtils.PHOTO_DIR/soult.jpg，以请求码 999 返回
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		// The crop activity writes into this directory, so it must exist before the intent is
		// sent.
		if (!SystemCameraUtils.PHOTO_DIR.exists()) {
			SystemCameraUtils.PHOTO_DIR.mkdirs();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 1:1 aspect with a 300×300 output, scaled to fit.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ZOOM_SIZE);
		intent.putExtra("outputY", ZOOM_SIZE);
		intent.putExtra("scale", true);
		// The result goes to the EXTRA_OUTPUT file rather than coming back as a bitmap extra in
		// the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(SystemCameraUtils.PHOTO_DIR, ZOOM_FILE_NAME)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		try {
			activity.startActivityForResult(intent, PHOTO_ZOOM);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可用的图片裁剪程序", Toast.LENGTH_SHORT).show();
		}
	}
}
