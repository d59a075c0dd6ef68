/*
 * Checks secondary screens: picking a location from the main screen, the smart-route settings, the
 * FAQ and About screens with saved update info, and the rows of two connection-record adapters.
 * Each test works on the application's UserStore instance and reads results back from it or from
 * the views, and TestApp.settle runs after every test.
 */
package com.bramevik.supervpnfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.*;

import app.ui.AppListFragment;
import app.ui.adapter.AppListAdapter;
import app.ui.adapter.RecordAdapter;
import app.ui.adapter.RecordListAdapter;
import app.vpn.client.model.AppItem;
import app.vpn.client.model.ConnectionRecord;
import app.vpn.client.model.UserStore;
import com.bramevik.supervpnfree.activity.*;
import com.bramevik.supervpnfree.logic.VpnStateService;
import vpn.client.app.TestApp;
import vpn.client.app.data.UpdateInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserStore store = UserStore.getInstance(app);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    @Test
    public void pickLocationFromTheMainScreen() {
        TestApp.user(1);
        VpnStateService service = Robolectric.buildService(VpnStateService.class).create().get();
        // Registers this service's binder, so a bind from MainActivity to VpnStateService is
        // answered with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), service.onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.pastStartup(main.get());
        shadowOf(main.get()).clickMenuItem(R.id.action_location);
        ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(109, pick.requestCode);
        // Main is paused and stopped while the location screen is in front, as happens when one
        // activity covers another.
        main.pause().stop();

        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.locationList)).getAdapter();
        // Row 0 is expected to be selected as the current location and row 1 unselected. Clicking
        // row 1 stores de and finishes with RESULT_OK.
        assertTrue(adapter.getView(0, null, null).findViewById(R.id.container).isSelected());
        View de = adapter.getView(1, null, null).findViewById(R.id.container);
        assertFalse(de.isSelected());
        de.performClick();
        assertEquals("de", store.getCurrentLocation());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The result is delivered between start and resume, the order Android uses for
        // onActivityResult, and the resumed screen then shows de.
        main.restart().start();
        shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, null);
        main.resume();
        assertEquals("de", text(main.get().getWindow().getDecorView(), R.id.locationNameText));
    }

    /**
     * Walks the adapter from index 0 until the package name matches. The loop has no upper bound,
     * so the package must be listed.
     */
    private CheckBox appRow(SmartRouteActivity activity, String pkg) {
        AppListAdapter adapter = AppListFragment.getAdapter(activity.appList);
        int i = 0;
        while (!((AppItem) adapter.getItem(i)).info.packageName.equals(pkg)) i++;
        return adapter.getView(i, null, null).findViewById(R.id.appCheck);
    }

    @Test
    public void smartRouteKeepsSettingAndTickedApps() {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "org.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        // Installing the package puts it in the app list that appRow searches.
        shadowOf(app.getPackageManager()).installPackage(mail);
        store.setSmartRoute(false);

        SmartRouteActivity activity = Robolectric.buildActivity(SmartRouteActivity.class).setup().get();
        activity.findViewById(R.id.smartRouteCheck).performClick();
        appRow(activity, "org.example.mail").performClick();
        assertTrue(store.isSmartRoute());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Clearing the in-memory set and calling refresh means the second screen shows the tick
        // only if the first screen kept it where refresh reads from.
        store.selectedApps.clear();
        store.refresh();
        SmartRouteActivity again = Robolectric.buildActivity(SmartRouteActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.smartRouteCheck)).isChecked());
        CheckBox ticked = appRow(again, "org.example.mail");
        assertTrue(ticked.isChecked());
        ticked.performClick();
        assertFalse(store.selectedApps.contains("org.example.mail"));
    }

    @Test
    public void faqAndAboutShowTheNewVersion() throws Exception {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        assertTrue(text(faq.getWindow().getDecorView(), R.id.faqText).contains("Q: "));

        UpdateInfo info = new UpdateInfo();
        // With versionCode equal to the installed one, the update button is hidden. After the
        // increment below, say from 7 to 8, the screen shows the newer version's name and the
        // button opens its url.
        info.versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        info.versionName = "9.9";
        info.url = "http://127.0.0.1/app";
        store.saveUpdateInfo(info);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.updateButton).getVisibility());

        info.versionCode++;
        store.saveUpdateInfo(info);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(text(about.getWindow().getDecorView(), R.id.newVersionText).contains("9.9"));
        about.findViewById(R.id.updateButton).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/app", open.getDataString());
    }

    private static ConnectionRecord record(boolean current, boolean success) {
        ConnectionRecord r = new ConnectionRecord();
        r.current = current;
        r.success = success;
        r.host = "gw.example";
        return r;
    }

    @Test
    public void recordRows() {
        int narrow = (int) app.getResources().getDimension(R.dimen.record_margin_narrow);
        int wide = (int) app.getResources().getDimension(R.dimen.record_margin_wide);
        RecordAdapter rows = new RecordAdapter(app);
        // The first record is the current one and the second is not; both succeeded.
        rows.records.addAll(Arrays.asList(record(true, true), record(false, true)));
        View current = rows.getView(0, null, null);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) current.findViewById(R.id.container).getLayoutParams();
        assertEquals(app.getString(R.string.record_current), text(current, R.id.labelText));
        assertEquals(Arrays.asList(wide, narrow), Arrays.asList(p.leftMargin, p.rightMargin));
        // current is passed back as the convert view and p is still its layout params, so the next
        // assertion checks that the recycled row had its margins swapped from wide, narrow to
        // narrow, wide.
        View other = rows.getView(1, current, null);
        assertEquals(app.getString(R.string.record_other), text(other, R.id.labelText));
        assertEquals(Arrays.asList(narrow, wide), Arrays.asList(p.leftMargin, p.rightMargin));

        RecordListAdapter list = new RecordListAdapter(app);
        list.records.addAll(Arrays.asList(record(false, true), record(false, false)));
        // A successful record gets the success icon and record_highlight on host and date. A
        // failed one gets the failed icon and record_normal.
        for (int i = 0; i < 2; i++) {
            View row = list.getView(i, null, null);
            boolean ok = list.records.get(i).success;
            ImageView icon = row.findViewById(R.id.recordIcon);
            assertEquals(ok ? R.drawable.ic_record_success : R.drawable.ic_record_failed, shadowOf(icon.getDrawable()).getCreatedFromResId());
            int color = app.getResources().getColor(ok ? R.color.record_highlight : R.color.record_normal);
            assertEquals(color, ((TextView) row.findViewById(R.id.hostText)).getCurrentTextColor());
            assertEquals(color, ((TextView) row.findViewById(R.id.dateText)).getCurrentTextColor());
        }
    }
}
