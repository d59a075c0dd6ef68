/*
 * Sets up Robolectric tests of the client: user() fills the UserStore singleton with an account,
 * two locations and two preferences, and start() registers a VpnStateService binder before
 * building MainActivity, so the activity binds to that instance. Work posted to the main looper
 * runs when a helper idles the looper. pastStartup shifts the activity's start times back before
 * idling, and settle first joins threads still running ApiClient or charon code.
 */
package vpn.client.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.vpn.client.model.LocationItem;
import app.vpn.client.model.UserStore;
import app.vpn.client.util.TimeUtil;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.CharonVpnService;
import com.bramevik.supervpnfree.logic.VpnStateService;
import com.bramevik.supervpnfree.model.UserVo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Tests' host: a stored account and a started MainActivity with its VpnStateService bound. */
public final class TestApp {
    /**
     * Set by start(); holds the instance whose binder the activity receives.
     */
    public static VpnStateService service;

    /** An account of that type (1 h VIP), locations "us" and "de", no server, no battery prompt. */
    public static UserStore user(int accountType) {
        UserStore store = UserStore.getInstance(RuntimeEnvironment.getApplication());
        UserVo user = new UserVo();
        user.username = "u1";
        user.password = "p1";
        user.accountType = accountType;
        user.expireTime = TimeUtil.currentTime() + 3600000L;
        store.saveUser(user);
        store.saveLocations(Arrays.asList(location("us"), location("de")));
        store.prefs.edit().putString("KEY_SERVER_URL", "http://127.0.0.1:1")
                .putBoolean("KEY_BATTERY_SAVE_SKIP", true).commit();
        return store;
    }

    static LocationItem location(String id) {
        LocationItem item = new LocationItem();
        item.id = item.name = item.country = id;
        item.detail = "localhost";
        return item;
    }

    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(VpnStateService.class).create().get();
        // A bindService to VpnStateService then connects to the binder that this service's own
        // onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), service.onBind(null));
        // setup() drives the activity through create, start and resume, and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long ms) {
        // idleFor moves the looper's clock forward by ms and runs each task due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the splash and the checking time pass. */
    public static MainActivity pastStartup(MainActivity main) {
        // Moving startTime back by splashTime makes the whole splash appear elapsed without
        // advancing the clock that far; the 200 ms idle then runs what has come due.
        main.startTime -= main.splashTime;
        idle(200);
        main.checkingStartTime -= main.checkingTime;
        idle(100);
        return main;
    }

    /** Lets the app's request and engine threads end and runs what they posted, before the next test. */
    public static void settle() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith("vpn.client.app.net.ApiClient") || frame.getClassName().startsWith("charon.")) {
                    // Waits at most 20 s for each matching thread; one matching frame is enough,
                    // so the break skips the rest of that trace.
                    e.getKey().join(20000);
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last intent started for CharonVpnService, or null. */
    public static Intent lastVpnIntent() {
        Intent last = null;
        // getNextStartedService removes each intent it returns, so the queue ends empty and
        // intents for other services are dropped as well.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (CharonVpnService.class.getName().equals(i.getComponent().getClassName())) {
                last = i;
            }
        }
        return last;
    }
}
