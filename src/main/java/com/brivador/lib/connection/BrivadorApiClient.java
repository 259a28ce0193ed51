/*
 * Static helper that sends a URL-encoded form as an OAuth-signed POST through the SDK's shared
 * HttpClient and hands the response body to an entity. Signing and JSON parse errors are rethrown
 * as IOException, so callers catch a single failure type. The status code is returned without
 * being judged.
 */
package com.brivador.lib.connection;

import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.lib.common.Log;
import com.google.gson.JsonParseException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;

/**
 * ライブラリのAPIへPOSTするヘルパークラスです。
 * <p>
 * 通信はブロッキングのため、main thread以外で呼び出してください。
 */
public final class BrivadorApiClient {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private BrivadorApiClient() {
    }

    /**
     * フォームをOAuth署名付きでPOSTし、レスポンスをエンティティに設定します．
     *
     * @param url      APIのURL
     * @param params   フォームのパラメータ
     * @param consumer 署名に使うconsumer
     * @param entity   レスポンスを受け取るエンティティ
     * @return HTTPステータスコード
     * @throws IOException 通信・署名・解析に失敗した場合
     */
    public static int post(String url, List<NameValuePair> params, OAuthConsumer consumer, BrivadorApiEntity entity) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        try {
            consumer.sign(post);
        } catch (OAuthException e) {
            throw new IOException(e);
        }

        HttpResponse response = BrivadorSdk.getDefaultHttpClient().execute(post);
        int status = response.getStatusLine().getStatusCode();
        // The body is read fully as UTF-8 for any status, so error responses still reach the
        // entity.
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        Log.d("POST " + url + " : " + status);
        try {
            // A body that is not a JSON object fails here as JsonParseException and is wrapped;
            // the status code is then lost to the caller.
            entity.setResponse(body);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
        return status;
    }
}
