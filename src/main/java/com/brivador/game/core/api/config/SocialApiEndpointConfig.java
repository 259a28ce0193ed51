package com.brivador.game.core.api.config;

import android.net.Uri;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.core.BrivadorUtil;

/**
 * The social API's address for the SDK's environment, split into scheme, host and path.
 */
public class SocialApiEndpointConfig {

	private final String mScheme;

	private final String mHost;

	private final String mEndpoint;

	public SocialApiEndpointConfig() {
		// Read once at construction, so an environment change needs a new instance.
		Uri uri = Uri.parse(BrivadorUtil.getSocialEndpoint(BrivadorSdk.getSettings().getEnvironment()));
		mScheme = uri.getScheme();
		mHost = uri.getHost();
		mEndpoint = uri.getPath();
	}

	public String getScheme() {
		return mScheme;
	}

	public String getHost() {
		return mHost;
	}

	/**
	 * The path, e.g. "/social_android/rest/".
	 */
	public String getEndpoint() {
		return mEndpoint;
	}
}
