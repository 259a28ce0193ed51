/*
 * Runs one GET for a MarketingCvRequest's address on a new thread through the SDK's default
 * HttpClient, then reports success or failure to the request's listener on the activity's UI
 * thread.
 */
package com.brivador.game.core.task;

import android.app.Activity;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.common.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Fetches marketing values on a worker thread and calls back on the UI thread.
 */
public final class MarketingCvClient {

	private static final MarketingCvClient sSelf = new MarketingCvClient();

	private MarketingCvClient() {
	}

	public static MarketingCvClient getInstance() {
		return sSelf;
	}

	/**
	 * Each call starts its own thread; calls are neither queued nor merged, so two calls send two
	 * requests.
	 */
	public void getLtvData(final Activity activity, final MarketingCvRequest request) {
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				try {
					HttpResponse response = BrivadorSdk.getDefaultHttpClient().execute(new HttpGet(request.getUrl()));
					// The body is read before the status check, so the entity is consumed on error
					// answers too.
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// Only a 200 body is stored; any other status or an IOException leaves the
						// response data unset and ends in onFailed.
						request.setResponseData(body);
						success = true;
					} else {
						Log.d("#### marketing status: " + response.getStatusLine());
					}
				} catch (IOException e) {
					Log.d("#### marketing error: " + e.getMessage());
				}

				final boolean result = success;
				// The listener runs on the UI thread, after the response data has been set.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result) {
							request.getListener().onSuccess(request);
						} else {
							request.getListener().onFailed(request);
						}
					}
				});
			}
		}.start();
	}
}
