package app.vpn.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Formats ms with a format taking hours, minutes and seconds, e.g. "%1$02d:%2$02d:%3$02d".
     */
    public static String formatDuration(long ms, String format) {
        long seconds = ms / 1000;
        return String.format(format, seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatDate(Long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
