/*
 * Carries the server's latest-version record (code, name, message, page url and forced flag) and
 * maps it to and from a JSONObject with the same five keys.
 */
package vpn.client.app.data;

import org.json.JSONObject;

/**
 * The newest app version the server knows; url is the page "update now" opens.
 */
public class UpdateInfo {

    public int versionCode;
    public String versionName;
    public String message;
    public String url;
    public boolean forced;

    public static UpdateInfo fromJson(JSONObject json) {
        UpdateInfo info = new UpdateInfo();
        // Absent fields become 0, empty strings and false, so a partial answer still yields a
        // usable object.
        info.versionCode = json.optInt("versionCode");
        info.versionName = json.optString("versionName", "");
        info.message = json.optString("message", "");
        info.url = json.optString("url", "");
        info.forced = json.optBoolean("forced");
        return info;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", versionCode).put("versionName", versionName).put("message", message)
                    .put("url", url).put("forced", forced);
        } catch (Exception e) {
            // On failure the object built so far is returned.
            e.printStackTrace();
        }
        return json;
    }
}
