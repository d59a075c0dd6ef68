package vpn.client.app.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST to baseUrl + path with form parameters.
 */
public class ApiRequest {

    public String baseUrl;
    public String path;
    public final Map<String, String> params = new LinkedHashMap<>();

    public void addParam(String name, String value) {
        params.put(name, value);
    }
}
