package vpn.client.app.ui.menu;

import app.ui.adapter.MenuListener;

/**
 * What the main screen offers its drawer and prompts.
 */
public interface ActivityCallbacks extends MenuListener {
    void onShareRequested();

    void onRateRequested();
}
