/*
 * Stand-in for the okhttputils download helper, which no registry serves: a small working
 * replacement on okhttp 3 with only the members the app calls. A GET request, tagged so that it
 * can be cancelled, saves its body through a FileCallback, whose methods run on the main thread.
 */
package com.lzy.okhttputils;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.callback.FileCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

	private static OkHttpUtils instance;

	private final OkHttpClient client = new OkHttpClient();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	/** Cancels every queued or running request carrying this tag. */
	public void cancelTag(Object tag) {
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	public static class GetRequest {
		private final String url;
		private Object tag;

		GetRequest(String url) {
			this.url = url;
		}

		public GetRequest tag(Object tag) {
			this.tag = tag;
			return this;
		}

		/** Sends the request in the background; a failure, cancel or non-2xx reply ends in onError. */
		public void execute(final FileCallback callback) {
			final OkHttpUtils utils = getInstance();
			Request request = new Request.Builder().url(url).tag(tag).build();
			utils.client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					utils.handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(false, call, null, e);
						}
					});
				}

				@Override
				public void onResponse(final Call call, final Response response) {
					try {
						if (!response.isSuccessful()) {
							throw new IOException("HTTP " + response.code());
						}
						final File file = callback.saveFile(response, utils.handler);
						utils.handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(file, call, response);
							}
						});
					} catch (final IOException e) {
						utils.handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(false, call, response, e);
							}
						});
					} finally {
						response.close();
					}
				}
			});
		}
	}
}
