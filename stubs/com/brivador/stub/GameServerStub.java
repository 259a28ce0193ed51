// Stand-in for the Brivador game server (settings, login, auto-login, marketing, update download) on 127.0.0.1.
package com.brivador.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small local HTTP server answering the SDK's wire protocol by path, whatever the Host, from its
 * own settings (see game-server.properties). Settings may be changed with {@link #set} while it runs.
 */
public class GameServerStub {
    /** The settings file, relative to the project directory. */
    public static final String DEFAULT_SETTINGS = "stubs/game-server.properties";

    private static final Pattern CONSUMER_KEY = Pattern.compile("oauth_consumer_key=\"([^\"]*)\"");

    private final Properties settings = new Properties();
    /** Issued auto-login tokens -> login_id. */
    private final Map<String, String> autoLoginTokens = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public GameServerStub() {
        this(DEFAULT_SETTINGS);
    }

    public GameServerStub(String settingsPath) {
        try (Reader in = Files.newBufferedReader(Paths.get(settingsPath), StandardCharsets.UTF_8)) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String get(String key) {
        return settings.getProperty(key);
    }

    /** Sets a setting; null takes it out, so the answer leaves that field out. */
    public void set(String key, String value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.setProperty(key, value);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            switch (path) {
                case "/batch/config":
                    if (authorized(ex)) config(ex);
                    break;
                case "/auth/login":
                    if (authorized(ex)) login(ex, params);
                    break;
                case "/auth/autologin":
                    if (authorized(ex)) autoLogin(ex, params);
                    break;
                case "/marketing/cv":
                    Map<String, String> cv = new TreeMap<>();
                    for (String key : settings.stringPropertyNames()) {
                        if (key.startsWith("marketing.")) cv.put(key.substring(10), get(key));
                    }
                    json(ex, 200, cv);
                    break;
                default:
                    if (path.equals(URI.create(get("update_url")).getPath())) {
                        download(ex);
                    } else {
                        json(ex, 404, error("not found: " + path));
                    }
            }
        } finally {
            ex.close();
        }
    }

    /** Answers 401 unless the OAuth header names the configured consumer key. */
    private boolean authorized(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = CONSUMER_KEY.matcher(header == null ? "" : header);
        if (m.find() && URLDecoder.decode(m.group(1), StandardCharsets.UTF_8).equals(get("consumer_key"))) {
            return true;
        }
        json(ex, 401, error("invalid consumer key"));
        return false;
    }

    private void config(HttpExchange ex) throws IOException {
        Map<String, Object> maintenance = new LinkedHashMap<>();
        maintenance.put("is_maintenance", Boolean.parseBoolean(get("maintenance")));
        maintenance.put("message", get("maintenance_message"));
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("code", Integer.parseInt(get("version_code")));
        version.put("description", get("version_description"));
        version.put("update_url", get("update_url"));
        version.put("force_update", Boolean.parseBoolean(get("force_update")));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("is_adult", Boolean.parseBoolean(get("is_adult")));
        result.put("maintenance", maintenance);
        result.put("version", version);
        json(ex, 200, result(result));
    }

    private void login(HttpExchange ex, Map<String, String> params) throws IOException {
        String loginId = params.get("login_id");
        String password = get("user." + loginId + ".password");
        if (loginId == null || password == null || !password.equals(params.get("password"))) {
            json(ex, 401, error("login ID or password is incorrect"));
            return;
        }
        String token = randomId();
        autoLoginTokens.put(token, loginId);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("session_id", randomId());
        result.put("autologin_token", token);
        result.put("oauth_token", randomId());
        result.put("oauth_token_secret", randomId());
        result.put("user_id", get("user." + loginId + ".id"));
        json(ex, 200, result(result));
    }

    private void autoLogin(HttpExchange ex, Map<String, String> params) throws IOException {
        String token = params.get("autologin_token");
        if (token == null || !autoLoginTokens.containsKey(token)) {
            json(ex, 401, error("invalid autologin token"));
            return;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("session_id", randomId());
        result.put("autologin_token", token);
        json(ex, 200, result(result));
    }

    /** The update file: update_file (a path) when set, otherwise the text of update_content. */
    private void download(HttpExchange ex) throws IOException {
        String file = get("update_file");
        byte[] body = file != null && !file.isEmpty()
                ? Files.readAllBytes(Paths.get(file))
                : get("update_content").getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/vnd.android.package-archive", body);
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> result(Object result) {
        Map<String, Object> body = new HashMap<>();
        body.put("result", result);
        return body;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> body = new HashMap<>();
        body.put("error", message);
        return body;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
