/*
 * Applies a successful location answer in a fixed order. Settings and the product list go to
 * preferences first, then the update info and the account are stored. Next the location list is
 * applied and the current location re-saved, and finally the main screen is redrawn. A failure
 * toasts the server message, and no answer toasts a fixed message.
 */
package vpn.client.app.ui;

import android.view.View;
import android.widget.Toast;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;
import app.vpn.client.model.LocationItem;
import app.vpn.client.model.UserStore;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.model.UserVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import vpn.client.app.data.UpdateInfo;

/**
 * Stores what the location answer carries (account, locations, update, products, settings) and
 * redraws the main screen with it.
 */
public class LocationsCallback implements ApiCallback {

    public final MainActivity activity;
    public final boolean showSignedOut;

    public LocationsCallback(MainActivity activity, boolean showSignedOut) {
        this.activity = activity;
        this.showSignedOut = showSignedOut;
    }

    @Override
    public void onResult(ApiResult result) {
        // Success alone is not enough, because the parsed data must also be a UserVo; otherwise
        // nothing is stored and the message is shown.
        if (!result.isSuccess() || !(result.data instanceof UserVo)) {
            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        UserStore store = MainActivity.getUserStore(activity);
        UserVo user = (UserVo) result.data;
        JSONObject data = result.json.optJSONObject("data");
        // The settings block is optional. Missing ad flags default to true, the two times to 0 and
        // fake mode to false. commit writes the values before it returns.
        JSONObject settings = data.optJSONObject("settings");
        if (settings != null) {
            store.prefs.edit()
                    .putBoolean("KEY_TOP_AD", settings.optBoolean("topAd", true))
                    .putBoolean("KEY_NATIVE_AD", settings.optBoolean("nativeAd", true))
                    .putBoolean("KEY_FULL_AD", settings.optBoolean("fullAd", true))
                    .putInt("KEY_SPLASH_TIME", settings.optInt("splashTime"))
                    .putInt("KEY_CHECKING_TIME", settings.optInt("checkingTime"))
                    .putBoolean("KEY_FAKE_MODE", settings.optBoolean("fakeMode"))
                    .commit();
        }
        JSONArray products = data.optJSONArray("products");
        if (products != null) {
            // The array is stored as its raw JSON text; an absent array keeps the previously
            // stored list.
            store.prefs.edit().putString("KEY_PRODUCT_LIST", products.toString()).commit();
        }
        JSONObject update = data.optJSONObject("update");
        // Unlike settings and products, a missing update block is saved as null and overwrites any
        // earlier update info.
        store.saveUpdateInfo(update == null ? null : UpdateInfo.fromJson(update));
        store.saveUser(user);

        JSONArray array = data.optJSONArray("locations");
        if (array != null) {
            List<LocationItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // The list is handed to MainActivity before the selection is looked up, because
                // the lookup reads the activity's locations.
                list.add(LocationItem.fromJson(array.optJSONObject(i)));
            }
            MainActivity.applyLocations(activity, list);
            // the first answer picks the location; a renamed one keeps its name current
            LocationItem selected = store.getSelectedLocation(MainActivity.getLocations(activity));
            if (selected != null) {
                store.saveCurrentLocation(selected);
            }
            // An empty list hides the location row, while a missing locations array leaves both
            // the row and the list as they were.
            MainActivity.getLocationRow(activity).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }

        // The redraw calls run after all the storing above, so they work from the new account and
        // list.
        activity.updateUser(user);
        MainActivity.refreshTitle(activity);
        MainActivity.promptUpgrade(activity);
        MainActivity.refreshLocationView(activity);
        activity.invalidateOptionsMenu();
        // showSignedOut comes from the caller; when it is true, the signed-in layout is shown
        // last.
        if (showSignedOut) {
            MainActivity.showSignedInLayout(activity);
        }
    }

    /**
     * No answer: say so; the layout fetchLocations chose stays.
     */
    @Override
    public void onStart() {
        MainActivity.toast(activity, R.string.data_no_answer);
    }
}
