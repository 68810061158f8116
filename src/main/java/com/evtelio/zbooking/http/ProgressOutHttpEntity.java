/*
 * Wraps an Apache HttpEntity so that writing its body reports upload progress. writeTo hands the
 * wrapped entity a CountingOutputStream. That stream forwards every write and tells the listener
 * the percent sent so far, measured against the content length read once at construction.
 */
package com.evtelio.zbooking.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 在上传文件时可以获取当前发送的进度
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

	private final ProgressListener listener;
	/**
	 * Read once from the wrapped entity; every percent value is divided by it.
	 */
	public long totalSize;// 总字节

	public ProgressOutHttpEntity(final HttpEntity wrapped, final ProgressListener listener) {

		super(wrapped);
		this.totalSize = wrapped.getContentLength();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {

		// A stream that already counts is used as it is rather than wrapped again, so bytes are
		// not counted twice.
		this.wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, this.listener));
	}
	/**
	 * 已发送字节
	 */
	public class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		private long percent;

		CountingOutputStream(final OutputStream out, final ProgressListener listener) {

			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(final byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			// Integer math truncates: 512 of 2048 bytes gives 25. The listener is called on every
			// write, even when the percent has not changed.
			percent = transferred * 100 / totalSize;
			this.listener.transferred(percent);
		}

		@Override
		public void write(final int b) throws IOException {
			out.write(b);
			// The array overload writes straight to out instead of through this method, so each
			// byte is counted only once.
			this.transferred++;
			percent = transferred * 100 / totalSize;
			this.listener.transferred(percent);
		}
	}

	public interface ProgressListener {

		/**
		 * Called on whatever thread writes the entity, once per write.
		 */
		void transferred(long percent);
	}
}
