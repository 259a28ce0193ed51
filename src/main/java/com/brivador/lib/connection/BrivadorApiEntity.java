package com.brivador.lib.connection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * APIのレスポンス(JSON)を保持するエンティティの基底クラスです。
 * <p>
 * レスポンスの "result" オブジェクトは {@link #getResult()} で、"error" 文字列は
 * {@link #getErrorMessage()} で取得できます。
 */
public abstract class BrivadorApiEntity {
    /**
     * 結果のキー
     */
    private static final String KEY_RESULT = "result";
    /**
     * エラーメッセージのキー
     */
    private static final String KEY_ERROR = "error";

    /**
     * "result" オブジェクト
     */
    private Map<String, Object> mResult;
    /**
     * "error" 文字列
     */
    private String mErrorMessage;

    /**
     * レスポンスを解析し、{@link #parseResult()} を呼び出します．
     * @param json レスポンスボディ
     */
    @SuppressWarnings("unchecked")
    public void setResponse(String json) {
        // Gson returns null for a null or empty body. That case leaves both fields null.
        Map<String, Object> response = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        // Both fields are reset first, so a reused entity never keeps values from an earlier
        // response.
        mResult = null;
        mErrorMessage = null;
        if (response != null) {
            Object result = response.get(KEY_RESULT);
            // A "result" that is an array, a string or a number is ignored, and getResult stays
            // null.
            if (result instanceof Map) {
                mResult = (Map<String, Object>) result;
            }
            Object error = response.get(KEY_ERROR);
            if (error != null) {
                // Non-string errors are turned into text. Gson reads JSON numbers as Double, so 5
                // becomes "5.0".
                mErrorMessage = error.toString();
            }
        }
        // Runs for every response, including when result is null, so subclasses must check
        // getResult.
        parseResult();
    }

    /**
     * "result" オブジェクトを返します．
     * @return 結果、存在しない場合はnull
     */
    public Map<String, Object> getResult() {
        return mResult;
    }

    /**
     * "error" 文字列を返します．
     * @return エラーメッセージ、存在しない場合はnull
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * 結果を解析します．
     */
    public abstract void parseResult();
}
