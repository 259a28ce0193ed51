package com.brivador.game.core.api;

import android.content.Context;
import android.net.Uri;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.common.Log;
import com.brivador.game.core.BrivadorSdkCore;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * The settings (batch) API: a GET signed with a fresh consumer of the SDK, sent through the SDK's
 * default HttpClient. It blocks, so it must not run on the main thread.
 */
public class BrivadorApiConfigGetRequest {

	private static final String PARAM_APP_ID = "app_id";

	private final String mBatchApi;

	/**
	 * @param batchApi
	 *            the API's address, {@link com.brivador.game.api.base.BrivadorApi#getBatchApi()}
	 * @param ctx
	 *            the caller's context (the request itself needs nothing from it)
	 */
	public BrivadorApiConfigGetRequest(String batchApi, Context ctx) {
		mBatchApi = batchApi;
	}

	/**
	 * Sends the request and reads the answer. A signing failure, a network failure or a body that is
	 * not the API's JSON throws IOException; an error answer comes back with isSuccess() false.
	 */
	public BrivadorApiConfigGetResponse execute() throws IOException {
		// appendQueryParameter encodes the app id and keeps any query already in batchApi.
		String url = Uri.parse(mBatchApi).buildUpon()
				.appendQueryParameter(PARAM_APP_ID, BrivadorSdk.getSettings().getAppId())
				.build().toString();
		HttpGet request = new HttpGet(url);
		try {
			// Signed after the URL is complete, because OAuth puts the query parameters into the
			// signature.
			BrivadorSdkCore.newConsumer().sign(request);
		} catch (OAuthException e) {
			throw new IOException(e);
		}

		HttpResponse response = BrivadorSdk.getDefaultHttpClient().execute(request);
		// The body is read whatever the status, since an error status still carries the JSON
		// "error". Reading it also frees the connection.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		Log.d("config: " + response.getStatusLine().getStatusCode());

		BrivadorApiConfigGetResponse result;
		try {
			// Gson returns null for an empty body, which is why the null check below is needed.
			result = new Gson().fromJson(body, BrivadorApiConfigGetResponse.class);
		} catch (JsonParseException e) {
			throw new IOException(e);
		}
		if (result == null) {
			throw new IOException("empty response: " + response.getStatusLine());
		}
		return result;
	}
}
