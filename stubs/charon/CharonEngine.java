/*
 * Stand-in for the native IKEv2 engine (charon) that CharonVpnService drives. It opens no socket
 * and builds no TUN: initiate resolves the gateway on a thread of its own and reports UP, or
 * FAILED when the gateway does not resolve or VPN consent is gone (the real engine then fails to
 * build the TUN device); terminate reports DOWN. States come back on the main looper; the log
 * goes to files/charon.log, which DeviceUtil.readLastError reads.
 */
package charon;

import android.content.Context;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import com.bramevik.supervpnfree.data.VpnProfile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class CharonEngine {
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int FAILED = 3;

    public interface Listener {
        void updateStatus(int status);
    }

    private final Context context;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VpnProfile current;

    public CharonEngine(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void initiate(final VpnProfile profile) {
        current = profile;
        log("initiating IKE_SA " + profile.name + " to " + profile.gateway, false);
        new Thread(() -> {
            int status = FAILED;
            try {
                if (profile.gateway == null || profile.gateway.isEmpty()) {
                    throw new UnknownHostException();
                }
                InetAddress.getByName(profile.gateway);
                if (VpnService.prepare(context) != null) {
                    log("failed to build TUN device", true);
                } else {
                    log("CHILD_SA " + profile.name + " established", true);
                    status = UP;
                }
            } catch (UnknownHostException e) {
                log("unable to resolve " + profile.gateway + ", initiate failed", true);
            }
            final int result = status;
            handler.post(() -> {
                // a terminate or a newer initiate came first: this answer is stale
                if (current == profile) {
                    listener.updateStatus(result);
                }
            });
        }).start();
    }

    public void terminate() {
        current = null;
        log("closing IKE_SA", true);
        handler.post(() -> listener.updateStatus(DOWN));
    }

    private void log(String line, boolean append) {
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "charon.log"), append)) {
            out.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
