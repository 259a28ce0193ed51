/*
 * Keeps process-wide SDK state in static fields: an OAuth consumer, configs fetched from the
 * server, and a settings holder. initializeConsumer must run before initializeUser, which attaches
 * the user's token and secret to that same consumer, and before newConsumer, which copies only the
 * key and secret into a fresh consumer. initializeEndpoints sends a config request on the calling
 * thread, copies the adult and maintenance flags into the settings, and stores the maintenance and
 * version configs. Every getter except getSettings throws BrivadorSdkNotInitializedException while
 * its field is still null.
 */
package com.brivador.game.core;

import android.content.Context;

import com.brivador.game.api.base.BrivadorApi;
import com.brivador.game.api.exception.BrivadorSdkNotInitializedException;
import com.brivador.game.core.api.BrivadorApiConfigGetRequest;
import com.brivador.game.core.api.BrivadorApiConfigGetResponse;
import com.brivador.game.core.api.config.MaintenanceConfig;
import com.brivador.game.core.api.config.SocialApiEndpointConfig;
import com.brivador.game.core.api.config.VersionConfig;
import com.brivador.lib.auth.entity.UserInfo;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * Static SDK state. Getters throw BrivadorSdkNotInitializedException until the matching initialize
 * method has run.
 */
public final class BrivadorSdkCore {

	/**
	 * Created eagerly, so getSettings never throws and returns default values before
	 * initialization.
	 */
	private static BrivadorCoreSetting sSettings = new BrivadorCoreSetting();
	
	/**
	 * Shared signing consumer; it holds the user's token once initializeUser has run.
	 */
	private static OAuthConsumer sConsumer;
	
	private static SocialApiEndpointConfig sSocialApiEndpoints;
	
	private static MaintenanceConfig sMaintenanceConfig;
	
	private static VersionConfig sVersionConfig;
	
	private BrivadorSdkCore() {
	}
	
	public static void initializeConsumer(String consumerKey, String consumerSecret) {
		sConsumer = new CommonsHttpOAuthConsumer(
				consumerKey,
				consumerSecret);
		
		// Requests are signed with BrivadorSigningStrategy instead of the library's default
		// strategy.
		sConsumer.setSigningStrategy(new BrivadorSigningStrategy());
	}
	
	public static void initializeEndpoints(Context appCtx) throws IOException {
		// The request runs on the calling thread, and a network failure reaches the caller as
		// IOException.
		BrivadorApiConfigGetRequest req = new BrivadorApiConfigGetRequest(
				BrivadorApi.getBatchApi(), appCtx);
		BrivadorApiConfigGetResponse res = req.execute();		
		if (!res.isSuccess()) {
			// An unsuccessful response throws before any field is changed, so values from an
			// earlier successful call remain.
			throw new BrivadorSdkNotInitializedException(res.getErrorMessage());
		}
		
		sSettings.setAdult(res.isAdult());
		sSettings.setMaintenance(res.isMaintenance());
		
		sMaintenanceConfig = res.getMaintenanceConfig();
		
		sVersionConfig = res.getVersionConfig();
		
		// The endpoint config is created fresh here rather than read from the response.
		sSocialApiEndpoints = new SocialApiEndpointConfig();
	}
	
	public static void initializeUser(UserInfo info) {
		// Requires initializeConsumer to have run; otherwise sConsumer is null and this call fails
		// with NullPointerException.
		sConsumer.setTokenWithSecret(
				info.getOauthToken(),
				info.getOauthTokenSecret());
		
		sSettings.setUserId(info.getUserId());
	}
	
	public static OAuthConsumer getConsumer() {
		if (sConsumer == null) {
			throw new BrivadorSdkNotInitializedException();
		}		
		return sConsumer;
	}
	
	/**
	 * Gives the caller a separate consumer with the same key, secret and signing strategy but no
	 * user token, so using it leaves the shared consumer's token unchanged.
	 */
	public static OAuthConsumer newConsumer() {
		if (sConsumer == null) {
			throw new BrivadorSdkNotInitializedException();
		}
		
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				sConsumer.getConsumerKey(),
				sConsumer.getConsumerSecret());
		consumer.setSigningStrategy(new BrivadorSigningStrategy());
		
		return consumer;
	}
	
	public static SocialApiEndpointConfig getSocialApiEndpoints() {
		if (sSocialApiEndpoints == null) {
			throw new BrivadorSdkNotInitializedException();
		}
		
		return sSocialApiEndpoints;
	}
	
	public static MaintenanceConfig getMaintenanceConfig() {
		if (sMaintenanceConfig == null) {
			throw new BrivadorSdkNotInitializedException();
		}
		
		return sMaintenanceConfig;
	}
	
	public static VersionConfig getVersionConfig() {
		if (sVersionConfig == null) {
			throw new BrivadorSdkNotInitializedException();
		}
		
		return sVersionConfig;
	}
	
	public static BrivadorCoreSetting getSettings() {
		return sSettings;
	}
	
}
