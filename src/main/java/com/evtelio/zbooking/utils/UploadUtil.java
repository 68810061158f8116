/*
 * Sends one file plus text fields as a multipart/form-data POST through Apache HttpClient,
 * blocking the calling thread. uploadSubmit builds a new client with timeouts for each call and
 * adds the stored auth token. It wraps a MultipartEntity in ProgressOutHttpEntity so the listener
 * sees bytes as they are written. The client is shut down in finally whatever the outcome.
 * MultipartEntity lays the body out as a prebuilt head, the raw file bytes and a prebuilt tail.
 */
package com.evtelio.zbooking.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.evtelio.zbooking.http.ProgressOutHttpEntity;
import com.evtelio.zbooking.http.ThreadPoolExecutor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.nova123.lib.http.HttpConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 文件上传（multipart/form-data）：表单字段 + 一个文件，带上登录的 x-auth-token，并通过
 * ProgressOutHttpEntity 报告发送进度（百分比，发完时正好 100）
 */
public class UploadUtil {

	private static final String X_AUTH_TOKEN = "x-auth-token";
	/** 文件部分的表单字段名 */
	private static final String FILE_FIELD = "file";
	/**
	 * 10 s to connect and 30 s of socket inactivity before a read fails.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static UploadUtil INSTANCE;

	public static synchronized UploadUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UploadUtil();
		}
		return INSTANCE;
	}

	private UploadUtil() {
	}

	/**
	 * 上传文件，在调用线程上阻塞执行（不要在主线程调用）
	 * 
	 * @param url 上传地址
	 * @param params 表单字段
	 * @param file 要上传的文件
	 * @param listener 发送进度
	 * @param handler 调用者的 Handler：结果由调用者根据返回值自己发到这里，本方法不再另发消息
	 * @return HTTP 200 时为后台返回的文本，否则为 null
	 */
	public String uploadSubmit(String url, Map<String, String> params, File file,
			ProgressOutHttpEntity.ProgressListener listener, Handler handler) throws Exception {
		// A new client per call, so nothing is shared between uploads and the singleton holds no
		// state.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), READ_TIMEOUT);
		try {
			HttpPost post = new HttpPost(url);
			String token = HttpConfig.getDefaultConfig().getAuth_token();
			// An empty or null token sends the request without the header.
			if (!TextUtils.isEmpty(token)) {
				post.setHeader(X_AUTH_TOKEN, token);
			}
			post.setEntity(new ProgressOutHttpEntity(new MultipartEntity(params, file), listener));
			HttpResponse response = client.execute(post);
			// The body is read before the status check, so it is consumed either way; a response
			// without an entity counts as "".
			String result = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			// Any status other than ThreadPoolExecutor.SUCCESS gives null. Network and timeout
			// errors are not caught and reach the caller as exceptions.
			if (response.getStatusLine().getStatusCode() == ThreadPoolExecutor.SUCCESS) {
				return result;
			}
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * multipart/form-data 请求体：各文本字段，然后是文件，长度事先算好
	 */
	private static class MultipartEntity extends AbstractHttpEntity {

		private static final String CRLF = "\r\n";
		private final byte[] head;
		private final byte[] tail;
		private final File file;

		MultipartEntity(Map<String, String> params, File file) throws IOException {
			this.file = file;
			// "----ZBooking" plus 32 hex characters from a random UUID, so the boundary is
			// unlikely to appear inside the content.
			String boundary = "----ZBooking" + UUID.randomUUID().toString().replace("-", "");
			setContentType("multipart/form-data; boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				// Each field becomes a boundary line, a Content-Disposition line, a Content-Type
				// line, a blank line, the value and CRLF; a null value is sent as empty.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append("--").append(boundary).append(CRLF);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(CRLF);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(CRLF).append(CRLF);
					sb.append(entry.getValue() == null ? "" : entry.getValue()).append(CRLF);
				}
			}
			// The single file part follows all the fields, under the field name "file" with the
			// file's own name.
			sb.append("--").append(boundary).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"").append(FILE_FIELD)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(CRLF);
			sb.append("Content-Type: ").append(mimeType(file.getName())).append(CRLF).append(CRLF);
			// Converted to UTF-8 bytes here, so getContentLength counts non-ASCII names and values
			// in bytes rather than chars.
			head = sb.toString().getBytes("UTF-8");
			// The leading CRLF ends the file data, and the trailing "--" marks the closing
			// boundary.
			tail = (CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8");
		}

		private static String mimeType(String name) {
			String lower = name.toLowerCase(Locale.US);
			// Chosen by extension only, ignoring case: "a.JPG" gives image/jpeg, and an unknown
			// extension falls back to application/octet-stream.
			if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
				return "image/jpeg";
			} else if (lower.endsWith(".png")) {
				return "image/png";
			} else if (lower.endsWith(".gif")) {
				return "image/gif";
			} else if (lower.endsWith(".bmp")) {
				return "image/bmp";
			}
			return "application/octet-stream";
		}

		@Override
		public boolean isRepeatable() {
			// Both getContent and writeTo open the file again on every call, so the body can be
			// produced more than once.
			return true;
		}

		@Override
		public long getContentLength() {
			// Exact byte count: a 200-byte head, a 1000000-byte file and a 50-byte tail give
			// 1000250. The file must not change between this call and writeTo.
			return head.length + file.length() + tail.length;
		}

		@Override
		public InputStream getContent() throws IOException {
			// Head, file, then tail, as fresh streams on each call.
			return new SequenceInputStream(new SequenceInputStream(new ByteArrayInputStream(head),
					new FileInputStream(file)), new ByteArrayInputStream(tail));
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			out.write(head, 0, head.length);
			// Copied in 4 KB chunks, and the stream is closed in finally even when a write fails.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(tail, 0, tail.length);
			out.flush();
		}

		@Override
		public boolean isStreaming() {
			return false;
		}
	}
}
