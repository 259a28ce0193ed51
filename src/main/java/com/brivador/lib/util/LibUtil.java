/*
 * Turns an environment name into an API base URL or web host taken from Constants, and switches
 * the library's debug logging. Both lookups compare case-sensitively against develop,
 * verification, sandbox and staging. Any other name, including null, selects the RELEASE entry.
 */
package com.brivador.lib.util;

import com.brivador.lib.common.Log;

/**
 * Class Name : LibUtil
 * Package Name : com.brivador.lib.util
 * <p/>
 * File Overview<br>
 * <br>
 * 環境ごとのURL・ドメイン取得用ユーティリティクラス
 */
public final class LibUtil
{
    /**
     * Android core API のURLを開発モードを含めて取得する。
     * @param environment 開発モード
     * @return URL文字列
     */
    public static String getAndroidApiUrl(String environment)
    {
        // Calling equals on the literal tolerates a null environment. Null or an unmatched name
        // such as "Develop" falls through to RELEASE.
        return "develop".equals(environment) ?
                Constants.AndroidApiNet.DEVELOP :
                "verification".equals(environment) ?
                        Constants.AndroidApiNet.VERIFICATION :
                        "sandbox".equals(environment) ?
                                Constants.AndroidApiNet.SANDBOX :
                                "staging".equals(environment) ?
                                        Constants.AndroidApiNet.STAGING :
                                        Constants.AndroidApiNet.RELEASE;
    }

    /**
     * 開発モードとムサべか否かを判定しドメインを取得する
     *
     * @param environment 開発モード
     * @param isAdult     一般・、ムサべ判定
     * @return ドメイン情報
     */
    public static String getDomain(String environment, boolean isAdult)
    {
        // The environment picks the tier, and isAdult then picks Adult or General within it. For
        // example, ("staging", false) returns Domain.General.STAGING, and ("prod", true) returns
        // Domain.Adult.RELEASE.
        return "develop".equals(environment) ? isAdult
                ? Constants.Domain.Adult.DEVELOP
                : Constants.Domain.General.DEVELOP
                : "verification".equals(environment) ? isAdult
                ? Constants.Domain.Adult.VERIFICATION
                : Constants.Domain.General.VERIFICATION
                : "sandbox".equals(environment) ? isAdult
                ? Constants.Domain.Adult.SANDBOX
                : Constants.Domain.General.SANDBOX
                : "staging".equals(environment) ? isAdult
                ? Constants.Domain.Adult.STAGING
                : Constants.Domain.General.STAGING
                : isAdult ? Constants.Domain.Adult.RELEASE : Constants.Domain.General.RELEASE;
    }

    /**
     * Lib UnityのDebugログの有効・無効を切り替える
     * @param enable true:有効 false:無効
     */
    public static void setLibDebugLog(boolean enable)
    {
        // The flag is held by com.brivador.lib.common.Log, so it affects every caller of that
        // logger and not just this class.
        Log.setDebug(enable);
    }
}
