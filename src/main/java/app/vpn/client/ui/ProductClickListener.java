/*
 * Receives the product whose Buy button was tapped in ProductListAdapter's rows.
 */
package app.vpn.client.ui;

import app.vpn.client.model.Product;

public interface ProductClickListener {
    void onBuy(Product product);
}
