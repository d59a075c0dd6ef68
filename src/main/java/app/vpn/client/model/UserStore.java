/*
 * Wraps one private preferences file. The user, the location list and the update info are stored
 * as JSON text, the selected apps as a string set, and the other settings under plain keys.
 * selectedApps is an in-memory copy that callers edit directly and then persist with
 * saveSelectedApps; refresh reloads it from storage. Every write uses commit, so it completes
 * before the call returns.
 */
package app.vpn.client.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.model.UserVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vpn.client.app.data.UpdateInfo;

/**
 * The app's settings, account and locations, all kept in the "app_prefs" SharedPreferences.
 */
public class UserStore {

    /**
     * Shared instance, replaced when getInstance is given a different application context.
     */
    public static UserStore instance;

    public final Context context;
    public SharedPreferences prefs;
    /**
     * Package names routed through the VPN in smart-route mode.
     */
    public Set<String> selectedApps = new HashSet<>();

    public UserStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Loads selectedApps from storage so the set is ready before first use.
        refresh();
    }

    /**
     * One instance per application context.
     */
    public static synchronized UserStore getInstance(Context ctx) {
        // Normalising to the application context keeps no activity referenced, and calls made from
        // different activities resolve to the same instance.
        Context app = ctx.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UserStore(app);
        }
        return instance;
    }

    public UserVo getUser() {
        JSONObject json = readJson("KEY_USER");
        // A missing value and an unparsable one both give null.
        return json == null ? null : UserVo.fromJson(json);
    }

    public void saveUser(UserVo user) {
        // user must be non-null, since toJson is called on it directly.
        prefs.edit().putString("KEY_USER", user.toJson().toString()).commit();
    }

    public List<LocationItem> getLocations() {
        List<LocationItem> list = new ArrayList<>();
        try {
            // A missing key reads as an empty array. A parse error ends the loop and returns the
            // items read so far, or none if the text itself was bad.
            JSONArray array = new JSONArray(prefs.getString("KEY_LOCATIONS", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(LocationItem.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveLocations(List list) {
        JSONArray array = new JSONArray();
        // Every element must be a LocationItem; the raw list is cast one item at a time.
        for (Object item : list.toArray()) {
            array.put(((LocationItem) item).toJson());
        }
        prefs.edit().putString("KEY_LOCATIONS", array.toString()).commit();
    }

    /**
     * The id of the chosen location, null before one is chosen.
     */
    public String getCurrentLocation() {
        return prefs.getString("KEY_CURRENT_LOCATION", null);
    }

    public void saveCurrentLocation(LocationItem item) {
        // The name is saved beside the id under its own key; only the id is used for lookups here.
        prefs.edit().putString("KEY_CURRENT_LOCATION", item.id)
                .putString("KEY_CURRENT_LOCATION_NAME", item.name).commit();
    }

    /**
     * The current location if the list holds it, else the first one, else null.
     */
    public LocationItem getSelectedLocation(List<LocationItem> list) {
        // A probe holding only the id works because LocationItem equality compares ids. For
        // example, a stored "b" in [a, b, c] returns b, a stored "x" returns a, and an empty list
        // returns null.
        LocationItem probe = new LocationItem();
        probe.id = getCurrentLocation();
        int index = list.indexOf(probe);
        if (index != -1) {
            return list.get(index);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public void saveSelectedApps() {
        // A new HashSet is passed, so the preferences are never given the live selectedApps
        // object.
        prefs.edit().putStringSet("KEY_SELECTED_APPS", new HashSet<>(selectedApps)).commit();
    }

    public boolean isSmartRoute() {
        return prefs.getBoolean("KEY_SMART_ROUTE", false);
    }

    public void setSmartRoute(boolean smartRoute) {
        prefs.edit().putBoolean("KEY_SMART_ROUTE", smartRoute).commit();
    }

    /**
     * First-run defaults: smart route off, no apps selected.
     */
    public void initDefaults() {
        // Removing the key makes refresh fall back to the empty default set.
        prefs.edit().putBoolean("KEY_SMART_ROUTE", false).remove("KEY_SELECTED_APPS").commit();
        // Reloads selectedApps so the in-memory set matches the cleared storage.
        refresh();
    }

    public void refresh() {
        // Copies the stored set, so the set returned by getStringSet is never edited in place.
        selectedApps = new HashSet<>(prefs.getStringSet("KEY_SELECTED_APPS", new HashSet<String>()));
    }

    public String getServerUrl() {
        // A stored KEY_SERVER_URL overrides the server_url resource.
        return prefs.getString("KEY_SERVER_URL", context.getString(R.string.server_url));
    }

    public UpdateInfo getUpdateInfo() {
        JSONObject json = readJson("KEY_UPDATE_INFO");
        return json == null ? null : UpdateInfo.fromJson(json);
    }

    /**
     * null forgets the stored info.
     */
    public void saveUpdateInfo(UpdateInfo info) {
        if (info == null) {
            prefs.edit().remove("KEY_UPDATE_INFO").commit();
        } else {
            prefs.edit().putString("KEY_UPDATE_INFO", info.toJson().toString()).commit();
        }
    }

    /**
     * Shared reader for the JSON-valued keys: an absent key gives null, and a value that fails to
     * parse is logged and also gives null.
     */
    private JSONObject readJson(String key) {
        String value = prefs.getString(key, null);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
