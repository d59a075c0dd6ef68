/* Stand-in for the billing library's owned-purchases request: answers what k owns. */
package b.a.a.a;

import java.util.ArrayList;

public class f implements Runnable {
    public final m callback;

    public f(k client, String type, m callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.a(0, new ArrayList<>(k.ownedForTest));
    }
}
