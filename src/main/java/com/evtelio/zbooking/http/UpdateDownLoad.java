/*
 * Downloads an update package over HTTP on a background thread, saves it in a folder on external
 * storage and shows its progress in an ongoing notification. Once the file is complete, it
 * compares the file's signatures with those of the installed app and starts the system installer
 * only if they match. updateVersion posts the notification, creates a Handler and starts a thread
 * that runs downLoadUpdate. The worker writes the instance fields rate and path and posts
 * REFRESH_VERSION or DOWNLOAD_FAILED; the Handler then reads those fields back through getRate and
 * getPath. Since both sides share these two fields, one instance should run only one download at a
 * time.
 */
package com.evtelio.zbooking.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.VersionUpdateResponseModel;
import com.evtelio.zbooking.ui.LoginUserActivity;
import com.evtelio.zbooking.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateDownLoad {

	/**
	 * Notification id used both to post and to cancel, so every progress update replaces the same
	 * notification entry.
	 */
	private static final int DOWNLOAD_NOTICE = 112;
	/**
	 * Posted after every chunk written and once more at completion; the handler reads getRate when
	 * it receives this message.
	 */
	public static final int REFRESH_VERSION =111;
	private static final int DOWNLOAD_FAILED = 113;
	/**
	 * Progress percentage written by the download thread; it stays at 99 or below while bytes are
	 * still arriving and becomes 100 only after the loop ends.
	 */
	private int rate;
    private static final int BUFFER_SIZE = 512;
	/**
	 * Absolute path of the downloaded file; the IOException branch sets it to null.
	 */
	private String path;
	/**
	 * Computed once when the class loads, from the external storage root; the file name inside it
	 * comes from info.packageName.
	 */
	private static final String FILE_PATH = Environment.getExternalStorageDirectory()+"/EvteLio/";

	/**
	 * Blocks the calling thread until the whole body is read. It returns the saved path, or null
	 * on a non-success status or an IOException, and reports progress and failure through messages
	 * on h.
	 */
	public final String downLoadUpdate(VersionUpdateResponseModel.ClientUpgrade info, Handler h) {
		// Stored back on info because the percentage below divides by info.fileSize.
		long  size = CommonUtils.caluateFileSize(info.size);
		info.fileSize = size;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(info.downloadUrl);
		HttpResponse response;
		FileOutputStream os = null;
		InputStream is = null;
		
		try {
			response = client.execute(get);
			
			if (response.getStatusLine().getStatusCode() == ThreadPoolExecutor.SUCCESS) {
				path = FILE_PATH + info.packageName;
				File f = new File(FILE_PATH);
				if(!f.exists()){
					f.mkdirs();
				}
				File file = new File(path);
				if(file.exists()){
					file.delete();
				}
				file.createNewFile();
				os = new FileOutputStream(file);
				
				long total = 0;
				is = response.getEntity().getContent();
				
				byte[] buffer = new byte[BUFFER_SIZE];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					total += len;
					// Example: fileSize 2,000,000 and total 1,000,000 gives
					// 1,000,000*100/2,000,000 = 50. total is a long, so total*100 is computed in
					// long arithmetic before the cast.
					int maxrate =(int) (total*100/info.fileSize);
					// 100 is reported only once the whole file is written
					if(maxrate>=100){
						setRate(99);
					}else{
						setRate(maxrate);
					}
					// Sent once per 512-byte chunk; the handler redraws only when the percentage
					// has changed since its last redraw.
					h.sendEmptyMessage(REFRESH_VERSION);
				}
				os.flush();
				// Reaching 100 is what the handler takes as completion, which triggers the
				// signature check and the install.
				setRate(100);
				h.sendEmptyMessage(REFRESH_VERSION);
			} else {
				h.sendEmptyMessage(DOWNLOAD_FAILED);
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Clearing path makes both the return value and getPath null.
			path = null;
			h.sendEmptyMessage(DOWNLOAD_FAILED);
		} finally {
			// Both streams are closed whether the download succeeded or failed; errors while
			// closing are only printed.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}
	/**
	 * The no-argument Handler binds to the Looper of the calling thread, so this must be called on
	 * a thread that has one; the notification updates, Toasts and installer launch all run there.
	 */
	public void updateVersion(final VersionUpdateResponseModel.ClientUpgrade info,final Context mContext){
		Intent intent = new Intent(mContext, LoginUserActivity.class);
		final Notification notification = new Notification(R.drawable.ic_launcher,
				"正在下载...", System.currentTimeMillis());
		notification.setLatestEventInfo(mContext, "点击查看", "点击查看详细内容",
				null);
		// FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user while the
		// download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		final RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notify_download);
		notification.contentView = contentView;
		final NotificationManager nManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(DOWNLOAD_NOTICE, notification);  
		// rate holds the last percentage drawn, so repeated messages with the same value skip the
		// redraw; isFinish makes the completion branch run only once.
		final Handler handler = new Handler(){
			int rate = 0;
			boolean isFinish = false;
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (msg.what == REFRESH_VERSION&&!isFinish) {
					if(getRate()>=100){
						isFinish=true;
						// If path is null or the signatures differ, the notification still shows
						// as finished, and the file is deleted without installing it.
						if(!hasAppSignature(mContext, getPath())){
							updateNotification(100);
							if(getPath()!=null){
								new File(getPath()).delete();
							}
							return;
						}
						Toast.makeText(mContext, R.string.notice_install_update, Toast.LENGTH_SHORT).show();
						updateNotification(100);
						Uri uri = Uri.fromFile(new File(getPath()));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(uri,"application/vnd.android.package-archive");
						mContext.startActivity(intent);
					}else if(rate!=getRate()){
						updateNotification(getRate());
					}
				} else if (msg.what == DOWNLOAD_FAILED) {
					nManager.cancel(DOWNLOAD_NOTICE);
					Toast.makeText(mContext, R.string.please_again, Toast.LENGTH_SHORT).show();
				}
			}
			// At 100 the label changes to the finished text. The bar's maximum is 100, and
			// re-posting with the same id makes the change visible. The recorded value comes from
			// getRate, not from the parameter.
			private void updateNotification(int rate){
				if(rate==100){
					contentView.setTextViewText(R.id.downloading_text, mContext.getString(R.string.download_finish));
				}
				contentView.setProgressBar(R.id.progressbar_download, 100, rate, false);
				contentView.setTextViewText(R.id.text_rate, rate+"%");
				nManager.notify(DOWNLOAD_NOTICE, notification);
				this.rate = getRate();
			}
		};
		
		new Thread(new Runnable() {
			public void run() {
				downLoadUpdate(info, handler);
			}
		}).start();
	}

	/**
	 * Reads the signatures of the archive at apkPath and of the installed app under its own
	 * package name. It returns true only when the two arrays are equal element by element. It
	 * returns false for a null path, an unreadable archive, an archive with no signatures, or a
	 * package that is not found.
	 */
	private boolean hasAppSignature(Context context, String apkPath) {
		if (apkPath == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
