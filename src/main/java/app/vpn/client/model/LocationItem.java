/*
 * Plain location record, read from and written back to JSON. Identity is by id alone, so list
 * lookups such as indexOf match a probe that carries only an id.
 */
package app.vpn.client.model;

import org.json.JSONObject;

/**
 * A server location. detail is the gateway host, extra is "vip" when the location needs VIP.
 * Items are equal by id.
 */
public class LocationItem {

    public String id;
    public String name;
    public String country;
    public String detail;
    public String extra;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationItem)) {
            return false;
        }
        String other = ((LocationItem) o).id;
        // Two items with null ids are equal, and hashCode also maps null to 0, which keeps equals
        // and hashCode consistent.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public static LocationItem fromJson(JSONObject json) {
        LocationItem item = new LocationItem();
        // id falls back to null when absent, while the other fields fall back to an empty string.
        item.id = json.optString("id", null);
        item.name = json.optString("name", "");
        item.country = json.optString("country", "");
        item.detail = json.optString("detail", "");
        item.extra = json.optString("extra", "");
        return item;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so a null id is left out and
            // fromJson reads it back as null.
            json.put("id", id).put("name", name).put("country", country).put("detail", detail).put("extra", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
