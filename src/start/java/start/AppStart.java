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

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(reg).getNextStartedActivity()).setup().get();
        shot(main.getWindow(), "splash");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {   // the battery prompt: "don't remind again"
            shot(prompt.getWindow(), "prompt");
            ((CheckBox) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setChecked(true);
        }
        until(10000, () -> main.checkingView.getVisibility() == View.VISIBLE);
        shot(main.getWindow(), "checking");
        until(10000, () -> main.adShownTime > 0);
        ShadowDialog.getLatestDialog().dismiss();   // the checking view's interstitial, closed
        until(10000, () -> main.retryView.getVisibility() == View.VISIBLE);
        shot(main.getWindow(), "retry");
        main.retryButton.performClick();
        shot(main.getWindow(), "main");
        home(main);
        shot(main.getWindow(), "drawer");
        home(main);

        main.connectButton.performClick();
        ShadowVpnService.setPrepareResult(null);   // the user allows the VPN
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shot(main.getWindow(), "connecting");
        Dialog ad = ShadowDialog.getLatestDialog();   // the app's interstitial: seen, then closed
        shot(ad.getWindow(), "interstitial");
        ad.dismiss();
        until(10000, () -> state.getState() == VpnStateService.State.CONNECTED);
        shot(main.getWindow(), "connected");
        main.connectButton.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        until(10000, () -> state.getState() == VpnStateService.State.DISABLED);
        shot(main.getWindow(), "disconnected");

        shadowOf(main).clickMenuItem(R.id.action_location);
        shot(Robolectric.buildActivity(LocationActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get().getWindow(), "locations");
        server.stop(0);
    }

    /** Taps the action bar's home button and runs the frames that slide the drawer. */
    void home(MainActivity main) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        for (int i = 0; i < 20; i++) {
            until(50, null);
            main.mDrawerLayout.computeScroll();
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
    void shot(Window window, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = window.getDecorView();
        if (decor.getWidth() == 0) {   // not laid out yet: the whole display
            android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            decor.measure(makeMeasureSpec(metrics.widthPixels, EXACTLY), makeMeasureSpec(metrics.heightPixels, EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }
}
