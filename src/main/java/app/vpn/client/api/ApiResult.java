package app.vpn.client.api;

import com.bramevik.supervpnfree.model.UserVo;

import org.json.JSONObject;

/**
 * A server answer {"code":0|other,"message":"…","data":{…}}; code 0 is success. data is a UserVo
 * when the answer's data holds "user", else the data object.
 */
public class ApiResult {

    public final JSONObject json;
    public Object data;

    public ApiResult(JSONObject json) {
        this.json = json;
        JSONObject dataJson = json.optJSONObject("data");
        data = dataJson != null && dataJson.has("user") ? UserVo.fromJson(dataJson.optJSONObject("user")) : dataJson;
    }

    public boolean isSuccess() {
        return json.optInt("code", -1) == 0;
    }

    public String getMessage() {
        return json.optString("message");
    }
}
