package com.brivador.game.core.api;

import com.brivador.game.core.api.config.MaintenanceConfig;
import com.brivador.game.core.api.config.VersionConfig;
import com.google.gson.annotations.SerializedName;

/**
 * The settings API's answer, filled by Gson: {"result":{...}} on success, {"error":"..."} otherwise.
 */
public class BrivadorApiConfigGetResponse {

	@SerializedName("result")
	private Result mResult;

	@SerializedName("error")
	private String mError;

	private static class Result {
		@SerializedName("is_adult")
		private boolean mIsAdult;

		@SerializedName("maintenance")
		private MaintenanceConfig mMaintenance;

		@SerializedName("version")
		private VersionConfig mVersion;
	}

	/**
	 * True when the answer holds a result. The getters below need a successful answer.
	 */
	public boolean isSuccess() {
		// An answer with only "error", or with neither key, counts as a failure.
		return mResult != null;
	}

	public String getErrorMessage() {
		return mError;
	}

	public boolean isAdult() {
		return mResult.mIsAdult;
	}

	public boolean isMaintenance() {
		// Throws NullPointerException when the result has no "maintenance" object.
		return mResult.mMaintenance.isMaintenance();
	}

	public MaintenanceConfig getMaintenanceConfig() {
		return mResult.mMaintenance;
	}

	public VersionConfig getVersionConfig() {
		return mResult.mVersion;
	}
}
