/*
 * Defines fixed header, user-agent and cookie-domain constants and an environment-to-cookie-name
 * lookup, and keeps the adult and maintenance flags, user id and session id in plain fields.
 * BrivadorSdkCore keeps one instance, sets the two flags from the fetched config, and sets the
 * user id from login data.
 */
package com.brivador.game.core;

import com.brivador.game.api.base.BrivadorSdk;

/**
 * Mutable holder for runtime flags and user identity. BrivadorSdkCore fills it during initialization.
 */
public class BrivadorCoreSetting {

	public static final String CUSTOM_HEADER_KEY = "NATIVE-APP-TYPE";

	public static final String CUSTOM_HEADER_PACKAGE_NAME = "com.brivador.game";

	public static final String CUSTOM_HEADER_OS_NAME = "Android";

	public static final String CUSTOM_HEADER_SDK_VERSION = "1.1.0";

	public static final String CUSTOM_USER_AGENT = "Brivador Android SDK";

	public static final CharSequence[] COOKIE_DOMAINS = {"webhub.example"};

	/**
	 * Unknown or null environments fall through to the production name. Keep this in step with the
	 * BrivadorCookieUtil constructor.
	 */
	public static String cookieDmmgpid() {
		// Reads the environment again on every call; for example, "verification" returns
		// "stagingSAMURAISBOXID".
		if ("develop".equals(BrivadorSdk.getSettings().getEnvironment())) {
			return "SAMURAIID-dev4";
		} else if ("verification".equals(BrivadorSdk.getSettings().getEnvironment())) {
			return ("stagingSAMURAISBOXID");
		} else if ("sandbox".equals(BrivadorSdk.getSettings().getEnvironment())) {
			return "SAMURAISBOXID";
		} else if ("staging".equals(BrivadorSdk.getSettings().getEnvironment())) {
			return "SAMURAIID-stg";
		} else { // production
			return "SAMURAIID";
		}
	}
	
	/**
	 * False until BrivadorSdkCore.initializeEndpoints copies the flag from the config response.
	 */
	private boolean isAdult;

	public boolean isAdult() {
		return isAdult;
	}
	
	public void setAdult(boolean isAdult) {
		this.isAdult = isAdult;
	}
	
	/**
	 * False until initializeEndpoints copies the maintenance flag from the config response.
	 */
	private boolean isMaintenance;
	
	public boolean isMaintenance() {
		return isMaintenance;
	}
	
	public void setMaintenance(boolean isMaintenance) {
		this.isMaintenance = isMaintenance;
	}
	
	/**
	 * Null until set, for example by BrivadorSdkCore.initializeUser.
	 */
	private String mUserId;
	
	public String getUserId() {
		return mUserId;
	}
	
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	
	/**
	 * Null until setSessionId is called.
	 */
	private String mSessionId;
	
	public String getSessionId() {
		return mSessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}
	
	
}
