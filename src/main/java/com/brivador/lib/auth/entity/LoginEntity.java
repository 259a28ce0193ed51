/*
 * Holds the five login values a server response carries and hands them out through getters.
 * parseResult reads each value from the map returned by the inherited getResult under a fixed key
 * and casts it to String. Getters return null until parseResult has run on a non-null result, and
 * a key missing from the map leaves its field null. Only the OAuth token secret can also be set
 * directly.
 */
package com.brivador.lib.auth.entity;

import com.brivador.lib.connection.BrivadorApiEntity;

public class LoginEntity extends BrivadorApiEntity{
    /**
     * session_id
     */
    private static final String RESULT_KEY_SESSION_ID = "session_id";
    /**
     * 自動ログイントークン
     */
    private static final String RESULT_KEY_AUTOLOGIN_TOKEN = "autologin_token";
    /**
     * oauth_token
     */
    private static final String RESULT_KEY_OAUTH_TOKEN = "oauth_token";
    /**
     * oauth_token_secret
     */
    private static final String RESULT_KEY_OAUTH_TOKEN_SECRET = "oauth_token_secret";
    /**
     * user_id
     */
    private static final String RESULT_KEY_USER_ID = "user_id";


    /*
     * ログイン情報（userid, oauth_token, oauth_token_secret, session_id,
     * autologin_token） －－－－－－－－－－－－－－－－－－－－－ */
    /**
     * session_id
     */
    private String mSessionId;
    /**
     * 自動ログイントークン
     */
    private String mAutologinToken;
    /**
     * oauth_token
     */
    private String mOauthToken;
    /**
     * oauth_token_secret
     */
    private String mOauthTokenSecret;
    /**
     * user_id
     */
    private String mUserId;
    /**
     * 自動ログイントークンを返します．
     * @return 自動ログイントークン
     */
    public String getAutoLoginToken() {
        return mAutologinToken;
    }
    /**
     * oauthトークンを返します．
     * @return oauthトークン
     */
    public String getOauthToken() {
        return mOauthToken;
    }
    /**
     * oauthTokenScretを返します．
     * @return oauthTokenScret
     */
    public String getOauthTokenSecret() {
        return mOauthTokenSecret;
    }
    /**
     * セッションIDを返します．
     * @return セッションID
     */
    public String getSessionId() {
        return mSessionId;
    }
    /**
     * ユーザーIDを返します．
     * @return ユーザーID
     */
    public String getUserId() {
        return mUserId;
    }
    /**
     * レスポンスを解析します．
     */
    @Override
    public void parseResult() {
        // When getResult is null the fields keep whatever they already held, so calling this on a
        // null result does not clear values from an earlier parse.
        if (getResult() != null) {
            // Each cast throws ClassCastException if a key is present but its value is not a
            // String, for example a number.
            mSessionId = (String) getResult().get(RESULT_KEY_SESSION_ID);
            mAutologinToken = (String) getResult().get(RESULT_KEY_AUTOLOGIN_TOKEN);
            mOauthToken = (String) getResult().get(RESULT_KEY_OAUTH_TOKEN);
            mOauthTokenSecret = (String) getResult().get(RESULT_KEY_OAUTH_TOKEN_SECRET);
            mUserId = (String) getResult().get(RESULT_KEY_USER_ID);
        }
    }
	/**
	 * Overwrites whatever parseResult stored, and a later parseResult call replaces it again.
	 */
	public void setOauthTokenSecret(String oauth_token_secret) {
		mOauthTokenSecret = oauth_token_secret;
	}
}
