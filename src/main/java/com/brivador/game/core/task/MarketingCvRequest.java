package com.brivador.game.core.task;

import android.net.Uri;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.core.BrivadorUtil;

/**
 * A request for the user's marketing (LTV conversion) values, run by {@link MarketingCvClient}.
 */
public class MarketingCvRequest {

	/**
	 * Told on the UI thread.
	 */
	public interface MarketingCvRequestListener {
		void onSuccess(MarketingCvRequest request);

		void onFailed(MarketingCvRequest request);
	}

	private static final String PATH_MARKETING_CV = "marketing/cv";

	private String mUrl;

	/**
	 * Null until the client stores a body.
	 */
	private String mResponseData;

	private MarketingCvRequestListener mListener;

	/**
	 * Builds the marketing API's address for the SDK's environment.
	 */
	public void setUrl(String userId, String tag) {
		// The endpoint is read from the SDK settings each time this runs, so the SDK must be set
		// up first. The path is joined by plain concatenation, so the endpoint must end with "/".
		// appendQueryParameter percent-encodes both values.
		mUrl = Uri.parse(BrivadorUtil.getBrivadorApiEndpoint(BrivadorSdk.getSettings().getEnvironment())
				+ PATH_MARKETING_CV).buildUpon()
				.appendQueryParameter("user_id", userId)
				.appendQueryParameter("tag", tag)
				.build().toString();
	}

	public String getUrl() {
		return mUrl;
	}

	public void setListener(MarketingCvRequestListener listener) {
		mListener = listener;
	}

	MarketingCvRequestListener getListener() {
		return mListener;
	}

	/**
	 * The answer's body (JSON) after success.
	 */
	public String getResponseData() {
		return mResponseData;
	}

	void setResponseData(String responseData) {
		mResponseData = responseData;
	}
}
