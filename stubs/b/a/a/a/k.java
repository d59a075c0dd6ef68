/*
 * Stand-in for the billing library's client. It answers unpaid: nothing is owned and a purchase
 * flow ends cancelled (code 1). Only a test's own call gives it a purchase: ownedForTest (owned
 * purchases) or purchaseForTest (what the next flow buys). Answers come on the main looper.
 */
package b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class k {
    public static final List<n> ownedForTest = new ArrayList<>();
    public static n purchaseForTest;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final o listener;

    public k(Context context, o listener) {
        this.listener = listener;
    }

    /** Ready. */
    public boolean a() {
        return true;
    }

    /** Runs a request. */
    public void a(Runnable request) {
        handler.post(request);
    }

    /** Launches the purchase flow for a product; the listener gets its end. */
    public void a(Activity activity, String productId) {
        final n bought = purchaseForTest;
        purchaseForTest = null;
        handler.post(() -> {
            if (bought == null) {
                listener.b(1, null);
            } else {
                ownedForTest.add(bought);
                listener.b(0, Collections.singletonList(bought));
            }
        });
    }

    /** Consumes the purchase with this token. */
    public void b(String token) {
        ownedForTest.removeIf(p -> p.b().equals(token));
    }
}
