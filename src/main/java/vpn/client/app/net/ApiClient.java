/*
 * Runs a form-encoded HTTP POST on a new background thread and delivers the parsed JSON answer to
 * an ApiCallback on the main looper. execute wraps post, which builds the body from the request's
 * parameters, sends it, reads the whole response and parses it. Any failure makes post return
 * null, and execute then calls onStart instead of onResult.
 */
package vpn.client.app.net;

import android.os.Handler;
import android.os.Looper;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends an ApiRequest off the main thread and hands the answer to the callback on the main thread.
 */
public class ApiClient {

    public static void execute(final ApiRequest request, final ApiCallback callback) {
        // The handler is created on the calling thread but bound to the main looper, so the
        // callback runs on the UI thread whichever thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = post(request);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer means no parsed reply, whether from a network, HTTP or
                        // JSON failure, and it is signalled through onStart; the callbacks here
                        // treat onStart as "no answer".
                        if (answer == null) {
                            callback.onStart();
                        } else {
                            callback.onResult(new ApiResult(answer));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The parsed answer, or null when none came.
     */
    static JSONObject post(ApiRequest request) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null parameter value is sent as an empty one, so {a=null, b=x} encodes to
                // "a=&b=x". Order follows the request's LinkedHashMap.
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(request.baseUrl + request.path).openConnection();
            // Connecting waits up to 10 s and each read up to 15 s; a timeout throws and ends in a
            // null answer.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an error HTTP status, which also leads to null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            // The whole body must be one JSON object; an array or other text fails to parse and
            // returns null.
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
