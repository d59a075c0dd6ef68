/*
 * Polls until the checking phase's configured time has passed since it started, then ends the
 * splash through MainActivity.
 */
package vpn.client.app.ui;

import java.util.Calendar;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Ends the checking view once its time is over, else looks again 50 ms later.
 */
public class CheckingRunnable implements Runnable {

    public final MainActivity activity;

    public CheckingRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Wall-clock ms since checking began. With a start of 1000, now 1300 and a checking time
        // of 500, elapsed is 300, so the task re-posts.
        long elapsed = Calendar.getInstance().getTimeInMillis() - MainActivity.getCheckingStartTime(activity);
        if (elapsed >= MainActivity.getCheckingTime(activity)) {
            MainActivity.finishSplash(activity);
        } else {
            // Re-posts the task that MainActivity holds every 50 ms until the time is reached.
            MainActivity.getHandler(activity).postDelayed(MainActivity.getCheckingTask(activity), 50L);
        }
    }
}
