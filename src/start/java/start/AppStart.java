/*
 * The start: runs the app under Robolectric, which stands in for the phone, on the API server's
 * stand-in. It plays only the phone's part (the services the app starts, the VPN consent) and the
 * user's, and writes a screenshot of each screen it reaches to target/screens/.
 */
package start;

import static android.view.View.MeasureSpec.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.CheckBox;

import app.vpn.client.model.UserStore;
import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.*;
import com.bramevik.supervpnfree.logic.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    final Application app = RuntimeEnvironment.getApplication();
    VpnStateService state;
    CharonVpnService vpn;
    int shots;

    @Test
    public void start() throws Exception {
        new File("target/screens").mkdirs();
        HttpServer server = ApiServer.start(0);
        UserStore.getInstance(app).prefs.edit()
                .putString("KEY_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        // the phone's side: the app's services, VpnStateService bound for whoever binds it
        state = Robolectric.buildService(VpnStateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), state.onBind(null));
        vpn = Robolectric.buildService(CharonVpnService.class).create().get();

        // first run: the launcher opens MainActivity, which hands over to registration
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        Activity reg = Robolectric.buildActivity(AutoRegisterActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        shot(reg.getWindow(), "registration");
        until(10000, () -> shadowOf(reg).peekNextStartedActivity() != null);

        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                shadowOf(reg).getNextStartedActivity()).setup().get();
        shot(a.getWindow(), "splash");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {   // the battery prompt: "don't remind again"
            shot(prompt.getWindow(), "prompt");
            ((CheckBox) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setChecked(true);
        }
        until(10000, () -> a.checkingView.getVisibility() == View.VISIBLE);
        shot(a.getWindow(), "checking");
        until(10000, () -> a.adShownTime > 0);
        ShadowDialog.getLatestDialog().dismiss();   // the checking view's interstitial, closed
        until(10000, () -> a.retryView.getVisibility() == View.VISIBLE);
        shot(a.getWindow(), "retry");
        a.retryButton.performClick();
        shot(a.getWindow(), "main");
        home(a);
        shot(a.getWindow(), "drawer");
        home(a);

        a.connectButton.performClick();
        ShadowVpnService.setPrepareResult(null);   // the user allows the VPN
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shot(a.getWindow(), "connecting");
        Dialog ad = ShadowDialog.getLatestDialog();   // the app's interstitial: seen, then closed
        shot(ad.getWindow(), "interstitial");
        ad.dismiss();
        until(10000, () -> state.getState() == VpnStateService.State.CONNECTED);
        shot(a.getWindow(), "connected");
        a.connectButton.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        until(10000, () -> state.getState() == VpnStateService.State.DISABLED);
        shot(a.getWindow(), "disconnected");

        shadowOf(a).clickMenuItem(R.id.action_location);
        shot(Robolectric.buildActivity(LocationActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get().getWindow(), "locations");
        server.stop(0);
    }

    /** Taps the action bar's home button and runs the frames that slide the drawer. */
    void home(MainActivity a) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        for (int i = 0; i < 20; i++) {
            until(50, null);
            a.mDrawerLayout.computeScroll();
        }
    }

    /** Lets real time pass (until done, if given): the main looper runs, services get their intents. */
    void until(long ms, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + ms; done == null || !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                if (done == null) return;
                throw new AssertionError("waited in vain");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                (i.getComponent().getClassName().endsWith("CharonVpnService") ? vpn : state).onStartCommand(i, 0, 1);
            }
        }
    }

    /** Draws the window into target/screens/NN-name.png. */
    void shot(Window w, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = w.getDecorView();
        if (v.getWidth() == 0) {   // not laid out yet: the whole display
            android.util.DisplayMetrics d = app.getResources().getDisplayMetrics();
            v.measure(makeMeasureSpec(d.widthPixels, EXACTLY), makeMeasureSpec(d.heightPixels, EXACTLY));
            v.layout(0, 0, d.widthPixels, d.heightPixels);
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + f);
    }
}
