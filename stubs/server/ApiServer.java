/*
 * Stand-in for the app's API server: a small HTTP server (JDK com.sun.net.httpserver) that keeps
 * accounts and payments in memory and reads its locations and products from stubs/server/data.json
 * (relative to the working directory). Answers are {"code":0|1,"message":"…","data":{…}}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer implements HttpHandler {

    static final long DAY = 24L * 3600 * 1000;

    final JSONObject data;
    /** username → account, in the app's UserVo JSON form */
    final Map<String, JSONObject> users = new HashMap<>();
    /** purchase token → username it was applied to */
    final Map<String, String> purchases = new HashMap<>();

    ApiServer(JSONObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("API server on http://127.0.0.1:" + port);
    }

    /** Starts a server with empty accounts on the loopback port (0 picks a free one). */
    public static HttpServer start(int port) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ApiServer(new JSONObject(json)));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange ex) {
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> p = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject result;
            synchronized (this) {
                result = route(ex.getRequestURI().getPath(), p);
            }
            if (result == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            answer.put("code", 0).put("message", "OK").put("data", result);
        } catch (Exception e) {
            try {
                answer.put("code", 1).put("message", e.getMessage());
            } catch (Exception ignored) {
            }
        }
        try {
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    JSONObject route(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/api/register.json": {
                String name = need(p, "username");
                if (users.containsKey(name)) {
                    throw new Exception("Username already taken");
                }
                JSONObject user = new JSONObject().put("username", name)
                        .put("password", UUID.randomUUID().toString().substring(0, 8))
                        .put("loginType", 0).put("accountType", 0).put("expireTime", 0L).put("signedIn", false);
                users.put(name, user);
                return answerUser(user);
            }
            case "/api/location.json": {
                JSONObject result = answerUser(auth(p));
                JSONObject update = data.getJSONObject("update");
                String code = p.get("appVersionCode");
                if (code == null || update.getInt("versionCode") > Integer.parseInt(code)) {
                    result.put("update", update);
                }
                return result.put("locations", data.getJSONArray("locations"))
                        .put("products", data.getJSONArray("products"))
                        .put("settings", data.getJSONObject("settings"));
            }
            case "/api/googleSignIn.json": {
                JSONObject user = auth(p);
                JSONObject claims = claims(need(p, "idToken"));
                String email = claims.optString("email");
                String name = claims.optString("name", email.split("@")[0]);
                user.put("signedIn", true).put("loginType", 1).put("signInUsername", email)
                        .put("signInPassword", UUID.randomUUID().toString().substring(0, 8)).put("displayName", name);
                return answerUser(user);
            }
            case "/api/payment/applyGooglePayment.json": {
                JSONObject user = auth(p);
                apply(user, need(p, "token"), need(p, "productId"));
                return answerUser(user);
            }
            case "/api/payment/applyRecoverPayment.json": {
                JSONObject user = auth(p);
                JSONArray list = new JSONArray(need(p, "purchaseList"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject purchase = list.getJSONObject(i);
                    String token = purchase.optString("token");
                    if (product(purchase.optString("productId")) != null && !token.isEmpty()) {
                        apply(user, token, purchase.optString("productId"));
                    }
                }
                return answerUser(user);
            }
            default:
                return null;
        }
    }

    /** The account of username+password; a request without its sign-in name signs it out. */
    JSONObject auth(Map<String, String> p) throws Exception {
        JSONObject user = users.get(p.get("username"));
        if (user == null || !user.getString("password").equals(p.get("password"))) {
            throw new Exception("Wrong username or password");
        }
        String signIn = p.get("signInUsername");
        if (signIn != null && !signIn.equals(user.optString("signInUsername"))) {
            user.put("signedIn", false).put("loginType", 0).put("signInUsername", "")
                    .put("signInPassword", "").put("displayName", "");
        }
        return user;
    }

    /** Adds the product's days to the account once per purchase token. */
    void apply(JSONObject user, String token, String productId) throws Exception {
        JSONObject product = product(productId);
        if (product == null) {
            throw new Exception("Unknown product " + productId);
        }
        if (purchases.containsKey(token)) {
            return;
        }
        purchases.put(token, user.getString("username"));
        long now = System.currentTimeMillis();
        boolean active = user.getLong("expireTime") > now;
        user.put("expireTime", Math.max(now, user.getLong("expireTime")) + product.getInt("days") * DAY);
        user.put("accountType", Math.max(active ? user.getInt("accountType") : 0, product.getInt("type")));
    }

    JSONObject product(String id) throws Exception {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** {"user":…} with the account type as of now: 0 once VIP has expired. */
    static JSONObject answerUser(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        if (copy.getLong("expireTime") <= System.currentTimeMillis()) {
            copy.put("accountType", 0);
        }
        return new JSONObject().put("user", copy);
    }

    /** The claims of a JWT-shaped id token; any other token is taken as the e-mail itself. */
    static JSONObject claims(String token) throws Exception {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // not a JWT
            }
        }
        return new JSONObject().put("email", token);
    }

    static String need(Map<String, String> p, String name) throws Exception {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Exception("Missing " + name);
        }
        return value;
    }
}
