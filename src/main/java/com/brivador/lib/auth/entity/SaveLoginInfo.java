/*
 * Stores and reads one ID string in a private SharedPreferences file under a fixed key. Each call
 * opens the preferences again from the stored context, so an instance holds no other state.
 */
package com.brivador.lib.auth.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivador.lib.common.BrivadorDefine;

/**
 * 端末に保存するIDを保持するオブジェクトです．
 * このIDは {@link com.brivador.lib.util.EncryptorUtil} の共通鍵の種として使われます．
 * 値は暗号化せずにSharePreferencesにて永続化されます．
 */
public class SaveLoginInfo {
    /**
     * sharepreferencesのid
     */
    private static final String PREF_NAME = "BrivadorSaveLoginInfo";
    /**
     * ID. PREFERENCI KEY
     */
    private static final String PREF_KEY_ID = "pref_id";

    private Context mContext;

    public SaveLoginInfo(Context context) {
        this.mContext = context;
    }

    /**
     * 保存済みIDを返します．
     * @return ID、未保存の場合は空文字
     */
    public String getId() {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(PREF_KEY_ID, BrivadorDefine.EMPTY_STR);
    }

    /**
     * IDを保存します．
     * @param id ID
     */
    public void setId(String id) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously. A getId call right after this already sees the new
        // value in memory, even if the file is not yet written.
        pref.edit().putString(PREF_KEY_ID, id).apply();
    }
}
