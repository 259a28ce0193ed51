/*
 * Stores the login values of a LoginEntity in one private SharedPreferences file and reads them
 * back. The outer class passes each call on to a single inner UserInfoEntity, which opens the
 * preferences through the outer Context on every call. Every value except the device UUID goes
 * through EncryptorUtil when written and when read, while the UUID is kept as plain text. Writes
 * use apply, which updates the in-memory preferences at once and saves to disk in the background.
 */
package com.brivador.lib.auth.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivador.lib.common.BrivadorDefine;
import com.brivador.lib.util.EncryptorUtil;

import java.util.UUID;

/**
 * ユーザに紐づく情報の保存を担うオブジェクトです．
 * このオブジェクトは以下の値を保持します．
 * ・セッションID
 * ・自動ログイントークン
 * ・オーオーストークン
 * ・オーオーストークンシークレット
 * ・ユーザID
 *
 * これらの値はSharePreferencesにて永続化されます．
 * これらの値はそれぞれ暗号化されます．
 */
public class UserInfo {

    /**
     * Used by every UserInfoEntity method both to open the preferences file and as the argument to
     * EncryptorUtil.
     */
    private Context mContext;

    /**
     * Created in the constructor and never replaced, so getUserInfoEntity returns the same
     * instance every time.
     */
    private UserInfoEntity mUserInfoEntity;

	public UserInfo(Context context) {
        this.mContext = context;
        mUserInfoEntity = new UserInfoEntity();
	}

	public void clearAutoLoginToken() {
		mUserInfoEntity.clearAutoLoginToken();
	}

	public void clearUserInfo() {
		mUserInfoEntity.clearUserInfo();
	}

	public String generateUuid() {
		return mUserInfoEntity.generateUuid();
	}

	public String getAutoLoginToken() {
		return mUserInfoEntity.getAutoLoginToken();
	}

	public String getOauthToken() {
		return mUserInfoEntity.getOauthToken();
	}

	public String getOauthTokenSecret() {
		return mUserInfoEntity.getOauthTokenSecret();
	}

	public String getSessionId() {
		return mUserInfoEntity.getSessionId();
	}

	public String getUserId() {
		return mUserInfoEntity.getUserId();
	}

    public UserInfoEntity getUserInfoEntity() {
        return mUserInfoEntity;
    }

    /**
     * Writes only the session ID and the auto-login token, and leaves the stored OAuth token,
     * secret and user ID as they were.
     */
    public void saveAutoLoginInfo(LoginEntity loginEntity) {
        mUserInfoEntity.setSessionId(loginEntity.getSessionId());
        mUserInfoEntity.setAutoLoginToken(loginEntity.getAutoLoginToken());
    }

    /**
     * Writes all five values, and a null returned by any LoginEntity getter is passed on to
     * EncryptorUtil unchanged.
     */
    public void saveUserInfo(LoginEntity loginEntity) {
        mUserInfoEntity.setSessionId(loginEntity.getSessionId());
        mUserInfoEntity.setAutoLoginToken(loginEntity.getAutoLoginToken());
        mUserInfoEntity.setOauthToken(loginEntity.getOauthToken());
        mUserInfoEntity.setOauthTokenSecret(loginEntity.getOauthTokenSecret());
        mUserInfoEntity.setUserId(loginEntity.getUserId());
    }

    /**
     * A non-static inner class, so it can reach mContext and can only be created through an outer
     * UserInfo instance.
     */
    public class UserInfoEntity {
        /**
         * sharepreferencesのid
         */
        private static final String PREF_NAME = "BrivadorUserInfo";
        /*
         * -------------------------------- PREFERENCI KEY
         */
        /**
         * セッションID. PREFERENCI KEY
         */
        private static final String PREF_KEY_SESSIONID = "pref_sessionId";
        /**
         * 自動ログイントークン. PREFERENCI KEY
         */
        private static final String PREF_KEY_AUTO_LOGIN_TOKEN = "pref_autoLoginToken";
        /**
         * オーオーストークン. PREFERENCI KEY
         */
        private static final String PREF_KEY_OAUTH_TOKEN = "pref_oauthToken";
        /**
         * オーオーストークンシークレット. PREFERENCI KEY
         */
        private static final String PREF_KEY_OAUTH_TOKEN_SECRET = "pref_oauthTokenSecret";
        /**
         * ユーザID. PREFERENCI KEY
         */
        private static final String PREF_KEY_USERID = "pref_userId";
        /**
         * UUID
         */
        private static final String PREF_KEY_UUID = "pref_deviceUUID";

        public UserInfoEntity() {
        }

        public void clearAutoLoginToken() {
            // Removes only the auto-login token and leaves every other stored value in place.
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().remove(PREF_KEY_AUTO_LOGIN_TOKEN).apply();
        }

        /**
         * Removes the session ID, OAuth token, secret, user ID and device UUID, each through its
         * own editor and apply. The auto-login token is kept, and only clearAutoLoginToken removes
         * it. Because the UUID is removed, the next generateUuid call creates a new one.
         */
        public void clearUserInfo() {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().remove(PREF_KEY_SESSIONID).apply();
            pref.edit().remove(PREF_KEY_OAUTH_TOKEN).apply();
            pref.edit().remove(PREF_KEY_OAUTH_TOKEN_SECRET).apply();
            pref.edit().remove(PREF_KEY_USERID).apply();
            pref.edit().remove(PREF_KEY_UUID).apply();
        }

        /**
         * Returns the stored UUID, or on first use creates a random one and stores it. It is
         * stored unencrypted in its toString form, for example 36 characters with hyphens.
         */
        public String generateUuid() {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String uuid = pref.getString(PREF_KEY_UUID, BrivadorDefine.EMPTY_STR);
            // A missing key yields the EMPTY_STR default, so both a missing key and a stored
            // EMPTY_STR lead to a new UUID.
            if (uuid.equals(BrivadorDefine.EMPTY_STR)) {
                uuid = UUID.randomUUID().toString();
                pref.edit().putString(PREF_KEY_UUID, uuid).apply();
            }

            return uuid;
        }

        /**
         * Reads the stored string, or EMPTY_STR when the key is missing, and returns what
         * EncryptorUtil.getDecryptedString makes of it. The other four getters follow the same
         * pattern with their own keys.
         */
        public String getAutoLoginToken() {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return EncryptorUtil.getDecryptedString(mContext, pref.getString(PREF_KEY_AUTO_LOGIN_TOKEN, BrivadorDefine.EMPTY_STR));
        }

        public String getOauthToken() {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return EncryptorUtil.getDecryptedString(mContext, pref.getString(PREF_KEY_OAUTH_TOKEN, BrivadorDefine.EMPTY_STR));
        }

        public String getOauthTokenSecret() {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return EncryptorUtil.getDecryptedString(mContext, pref.getString(PREF_KEY_OAUTH_TOKEN_SECRET, BrivadorDefine.EMPTY_STR));
        }

        public String getSessionId() {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return EncryptorUtil.getDecryptedString(mContext, pref.getString(PREF_KEY_SESSIONID, BrivadorDefine.EMPTY_STR));
        }

        public String getUserId() {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return EncryptorUtil.getDecryptedString(mContext, pref.getString(PREF_KEY_USERID, BrivadorDefine.EMPTY_STR));
        }

        /**
         * Stores the result of EncryptorUtil.getEncryptString on the value under its key.
         * setOauthToken, setOauthTokenSecret, setSessionId and setUserId do the same with theirs.
         */
        public void setAutoLoginToken(String value) {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().putString(PREF_KEY_AUTO_LOGIN_TOKEN, EncryptorUtil.getEncryptString(mContext, value)).apply();
        }

        public void setOauthToken(String value) {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().putString(PREF_KEY_OAUTH_TOKEN, EncryptorUtil.getEncryptString(mContext, value)).apply();
        }

        public void setOauthTokenSecret(String value) {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().putString(PREF_KEY_OAUTH_TOKEN_SECRET, EncryptorUtil.getEncryptString(mContext, value)).apply();
        }

        public void setSessionId(String value) {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().putString(PREF_KEY_SESSIONID, EncryptorUtil.getEncryptString(mContext, value)).apply();
        }

        public void setUserId(String value) {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().putString(PREF_KEY_USERID, EncryptorUtil.getEncryptString(mContext, value)).apply();
        }
    }
}
