/*
 * Stand-in for the okhttputils file callback, which no registry serves: saves a reply body as
 * destFileDir/destFileName, reporting progress on the main thread as it goes.
 */
package com.lzy.okhttputils.callback;

import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback {

	/** Least time between two progress reports, in ms. */
	private static final long PROGRESS_INTERVAL = 200;

	private final String destFileDir;
	private final String destFileName;

	public FileCallback(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	/** progress is a fraction from 0 to 1; networkSpeed is in bytes a second. */
	public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
	}

	public void onError(boolean isFromCache, Call call, Response response, Exception e) {
	}

	public abstract void onSuccess(File file, Call call, Response response);

	/** Writes the body to the destination file on the calling (background) thread. */
	public File saveFile(Response response, Handler delivery) throws IOException {
		File dir = new File(destFileDir);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, destFileName);
		final long total = response.body().contentLength();
		long start = SystemClock.elapsedRealtime();
		long lastReport = 0;
		long current = 0;
		InputStream in = response.body().byteStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				long now = SystemClock.elapsedRealtime();
				if (now - lastReport >= PROGRESS_INTERVAL || current == total) {
					lastReport = now;
					report(delivery, current, total, now - start);
				}
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
		if (total <= 0) {
			report(delivery, current, current, SystemClock.elapsedRealtime() - start);
		}
		return file;
	}

	private void report(Handler delivery, final long current, final long total, long elapsed) {
		final float progress = total > 0 ? current * 1.0f / total : 0;
		final long speed = elapsed > 0 ? current * 1000 / elapsed : current;
		delivery.post(new Runnable() {
			@Override
			public void run() {
				downloadProgress(current, total, progress, speed);
			}
		});
	}
}
