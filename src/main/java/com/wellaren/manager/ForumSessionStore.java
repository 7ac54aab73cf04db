/*
 * Turns each forum operation into one HTTP call through request(). That method looks up the
 * module's base url, sends the shared cookie string, stores any new cookies and wraps the answer
 * in a ServiceResult. Operations that must succeed pass the result through succeeded(), which
 * turns a refusal into an IOException carrying the server's message; getStatistics hands the
 * refusal to its caller instead. The user name and password are held here in memory and shared by
 * all modules, while fetched flags and users go into the per-module ForumAccount.
 */
package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.AppConfig;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to each forum module's server (JSON over HTTP) and keeps one ForumAccount per module. The
 * session cookies are sent with each request and taken from each answer's Set-Cookie.
 */
public final class ForumSessionStore {
    /**
     * Value of the last session cookie seen, without its name.
     */
    public String sessionId;
    /**
     * Name=value pairs joined with "; " and sent as the Cookie header. Each answer that sets
     * cookies replaces the whole string; an answer that sets none leaves it as it was.
     */
    public String cookies;

    private final List<AppConfig.ForumModule> modules;
    /**
     * One account per module id, created on first use.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    private final Gson gson = new Gson();
    private String username;
    private String password;

    public ForumSessionStore(List<AppConfig.ForumModule> modules) {
        this.modules = modules;
    }

    /**
     * Returns the same object for the same id on every call, so the screens and this store see one
     * account.
     */
    public synchronized ForumAccount getAccount(long id) {
        ForumAccount account = accounts.get(id);
        if (account == null) {
            account = new ForumAccount(id);
            accounts.put(id, account);
        }
        return account;
    }

    public void loadForumInfo(long id) throws IOException {
        // Throws IOException when the call fails or the server refuses; on success the new flags
        // replace any earlier ones.
        getAccount(id).forumConfig = gson.fromJson(succeeded(request(id, "GET", "/config", null)), ForumAccount.ForumConfig.class);
    }

    public boolean hasCredentials() {
        return username != null && password != null;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** Signs in with the held credentials, if any; a refusal is thrown with the server's message. */
    public void loadUser(long id) throws IOException {
        // Without both credentials nothing is sent, and user keeps its earlier value.
        if (hasCredentials()) {
            // Values are URL-encoded so that characters such as & or = cannot break the form; for
            // example, ann and a&b give username=ann&password=a%26b.
            String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            // user is assigned only after succeeded() returns, so a refused sign-in leaves the
            // account as it was.
            getAccount(id).user = gson.fromJson(succeeded(request(id, "POST", "/login", form)), ForumAccount.User.class);
        }
    }

    /** Forgets the held credentials and ends the forum session; returns whether the server ended one. */
    public boolean signOut(long id) {
        // Cleared before the request, so the credentials are gone even when the logout call fails.
        setCredentials(null, null);
        try {
            // Any failure, including an answer with no result field, is logged and reported as
            // false instead of thrown.
            return gson.fromJson(succeeded(request(id, "POST", "/logout", "")), JsonObject.class).get("result").getAsBoolean();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long id) throws IOException {
        // Does not go through succeeded(). A refusal comes back with success false and the
        // server's message, and only a failed connection throws.
        ServiceResult<String> response = request(id, "GET", "/statistics", null);
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        result.success = response.success;
        result.message = response.message;
        if (response.success) {
            // Parsed only on success; on a refusal, data stays null.
            result.data = gson.fromJson(response.data, ForumStatistics.class);
        }
        return result;
    }

    /**
     * Unwraps a result for callers that need its data; the server's message becomes the exception
     * text.
     */
    private static String succeeded(ServiceResult<String> response) throws IOException {
        if (!response.success) {
            throw new IOException(response.message);
        }
        return response.data;
    }

    /** Sends one request to the module's forum; the answer's body is the data, or its message on an error status. */
    private ServiceResult<String> request(long id, String method, String path, String form) throws IOException {
        // Throws IOException before connecting when no module has this id.
        HttpURLConnection connection = (HttpURLConnection) new URL(url(id) + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Request properties must be set before the connection opens, so the cookie and
            // content type come before the body is written.
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (form != null) {
                // Only requests with a form write a body; the empty string that logout passes
                // still sends a zero-length form.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // This sends the request and waits for the status, so the header loop below sees the
            // answer.
            int code = connection.getResponseCode();
            // Header names are matched without regard to case. The status line's entry has a null
            // key, which equalsIgnoreCase treats as no match.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    StringBuilder pairs = new StringBuilder();
                    for (String setCookie : header.getValue()) {
                        // Keeps only the name=value part. For "session=abc; Path=/" and "theme=x",
                        // the loop builds "session=abc; theme=x" and sets sessionId to abc.
                        String cookie = setCookie.split(";")[0].trim();
                        pairs.append(pairs.length() == 0 ? "" : "; ").append(cookie);
                        if (cookie.startsWith("session=")) {
                            sessionId = cookie.substring("session=".length());
                        }
                    }
                    cookies = pairs.toString();
                }
            }
            ServiceResult<String> result = new ServiceResult<String>();
            // Only status 200 counts as success; any other status, even another 2xx, is a refusal.
            result.success = code == HttpURLConnection.HTTP_OK;
            // An error status is read from the error stream, whose body is expected to be JSON
            // with a message field.
            result.data = read(result.success ? connection.getInputStream() : connection.getErrorStream());
            if (!result.success) {
                // Uses ServiceResult as the shape of the error body so that its message field is
                // filled.
                result.message = gson.fromJson(result.data, ServiceResult.class).message;
            }
            return result;
        } finally {
            // Runs on every path, after the body has been read.
            connection.disconnect();
        }
    }

    /**
     * Searches the configured modules in order; the first module with a matching id wins.
     */
    private String url(long id) throws IOException {
        for (AppConfig.ForumModule module : modules) {
            if (module.id == id) {
                return module.url;
            }
        }
        throw new IOException("No forum module " + id);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read() returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8, whatever charset the server names.
        return bytes.toString("UTF-8");
    }

    /** The outcome of a request: its data on success, else the server's message. */
    public static final class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;
    }
}
