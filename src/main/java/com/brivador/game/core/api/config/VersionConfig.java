package com.brivador.game.core.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * The "version" object of the settings API's result (the newest version on the server), filled by
 * Gson.
 */
public class VersionConfig {

	/**
	 * A missing "code" leaves 0, and a missing "force_update" leaves false.
	 */
	@SerializedName("code")
	private int mCode;

	@SerializedName("description")
	private String mDescription;

	@SerializedName("update_url")
	private String mUpdateUrl;

	@SerializedName("force_update")
	private boolean mForceUpdate;

	/**
	 * The newest versionCode, compared with the installed one.
	 */
	public int getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * The address of the update file.
	 */
	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	public boolean isForceUpdate() {
		return mForceUpdate;
	}
}
