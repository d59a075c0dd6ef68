/*
 * Buy-button listener bound to one product; a click passes that product to the adapter's
 * ProductClickListener through onBuy.
 */
package app.ui.adapter;

import android.view.View;

import app.vpn.client.model.Product;

public class ProductBuyClickListener implements View.OnClickListener {

    public final ProductListAdapter adapter;
    public final Product product;

    public ProductBuyClickListener(ProductListAdapter adapter, Product product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        ProductListAdapter.getListener(adapter).onBuy(product);
    }
}
