package app.ui.adapter;

/**
 * Receives the drawer rows that MenuAdapter does not open itself.
 */
public interface MenuListener {
    void onSubscriptionsClick();

    void onUpgradeClick();
}
