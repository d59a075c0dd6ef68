package vpn.client.app.ui.billing;

import b.a.a.a.m;

import java.util.List;

/**
 * Answer of the owned-purchases request MainActivity makes: onList with purchases, onEmpty with
 * none, showFailure on an error code.
 */
public class PurchaseQueryCallback implements m {

    public final PurchaseHelper helper;

    public PurchaseQueryCallback(PurchaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void a(int code, List list) {
        if (code != 0) {
            helper.listener.showFailure();
        } else if (list == null || list.isEmpty()) {
            helper.listener.onEmpty();
        } else {
            helper.listener.onList(list);
        }
    }
}
