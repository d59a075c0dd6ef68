package app.vpn.client.ui.billing;

import java.util.List;

/**
 * Billing events of PurchaseHelper. onLoaded/onEmpty/showFailure answer PurchaseHelper's own
 * query, onList/onEmpty/showFailure a PurchaseQueryCallback; onUpdated/onCancelled/onError end a
 * purchase flow; refresh is called once the billing client is ready.
 */
public interface BillingListener {
    void showFailure();

    void onLoaded(List purchases);

    void onUpdated(List purchases);

    void onCancelled();

    void onList(List purchases);

    void onEmpty();

    void onStart();

    void onError(int code);

    void refresh();

    void onLog(String msg, int code);
}
