/*
 * Polls every 150 ms until the splash's configured time has passed since it began, then moves
 * MainActivity on to the checking phase.
 */
package vpn.client.app.ui;

import java.util.Calendar;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Ends the splash once its time is over, else looks again 150 ms later.
 */
public class HideLoadingRunnable implements Runnable {

    public final MainActivity activity;

    public HideLoadingRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // For example, with a splash time of 2000 and a start at 0, a check at 2100 passes (2100
        // >= 2000) and checking begins, while a check at 1900 re-posts the stored splash task.
        long elapsed = Calendar.getInstance().getTimeInMillis() - MainActivity.getSplashStartTime(activity);
        if (elapsed >= MainActivity.getSplashTime(activity)) {
            MainActivity.beginChecking(activity);
        } else {
            MainActivity.getHandler(activity).postDelayed(MainActivity.getSplashTask(activity), 150L);
        }
    }
}
