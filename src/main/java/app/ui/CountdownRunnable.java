/*
 * Self-rescheduling task that refreshes the activity's sign-in hint every 200 ms on the activity's
 * handler, showing the countdown time left formatted with the vip_time_format string.
 */
package app.ui;

import app.vpn.client.util.TimeUtil;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;

public class CountdownRunnable implements Runnable {

    public final MainActivity activity;

    public CountdownRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Remaining time is the stored remaining time minus the time elapsed since the countdown
        // start; for example, remaining 60000, start 1000 and now 21000 give 40000.
        long time = (MainActivity.getRemainingTime(activity) - (TimeUtil.currentTime() - MainActivity.getCountdownStart(activity)));
        if (time > 0) {
            MainActivity.getSignInHintText(activity).setText(TimeUtil.formatDuration(time, activity.getResources().getString(R.string.vip_time_format)));
        }
        // It re-posts even when time is no longer positive, so the loop runs until it is removed
        // from the handler, and the hint keeps its last shown value.
        MainActivity.getHandler(activity).postDelayed(this, 200);
    }
}
