package com.brivador.game.core.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * The "maintenance" object of the settings API's result, filled by Gson.
 */
public class MaintenanceConfig {

	/**
	 * A missing "is_maintenance" key leaves false, read as no maintenance.
	 */
	@SerializedName("is_maintenance")
	private boolean mIsMaintenance;

	@SerializedName("message")
	private String mMessage;

	public boolean isMaintenance() {
		return mIsMaintenance;
	}

	/**
	 * The server's maintenance text; empty when the server sends none.
	 */
	public String getMessage() {
		return mMessage == null ? "" : mMessage;
	}
}
