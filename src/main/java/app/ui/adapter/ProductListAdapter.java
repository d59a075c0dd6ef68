/*
 * Adapter for purchasable products, built from a JSON array that is cached in the user store's
 * preferences under KEY_PRODUCT_LIST. Each row shows a title, a dollar price and a description,
 * and its buy button gets a ProductBuyClickListener bound to that row's product. The product is
 * also stored as the row's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevik.supervpnfree.R;

import app.vpn.client.model.Product;
import app.vpn.client.model.UserStore;
import app.vpn.client.ui.ProductClickListener;
import app.vpn.client.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ProductListAdapter extends BaseAdapter {

    public UserStore settings;

    public List<Product> products;
    public ProductClickListener listener;

    public LayoutInflater inflater;

    public ProductListAdapter(Context context, ProductClickListener listener) {
        settings = UserStore.getInstance(context);

        // A missing key gives an empty list. When the key is present, the list is created before
        // parsing starts, so products is never null after construction.
        String json = settings.prefs.getString("KEY_PRODUCT_LIST", null);
        if (json != null) {
            try {
                products = new ArrayList<>();
                // Each array element must be a JSON object that the Product constructor accepts;
                // for example, an array of three valid objects gives three rows.
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    products.add(new Product(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                // Parse errors are only printed, and the adapter keeps the products read before
                // the exception; if the string is not an array at all, the list stays empty.
                e.printStackTrace();
            }
        } else {
            products = new ArrayList<>();
        }

        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public static ProductClickListener getListener(ProductListAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product, null);
        }

        ImageView productIcon = convertView.findViewById(R.id.icon);
        TextView productTitle = convertView.findViewById(R.id.titleText);
        TextView productPrice = convertView.findViewById(R.id.priceText);
        TextView productDetails = convertView.findViewById(R.id.detailsText);
        Button productBuyButton = convertView.findViewById(R.id.buyButton);

        Product product = products.get(position);

        productTitle.setText(product.title);
        // A literal dollar sign is prefixed to whatever NumberUtil.formatPrice returns for
        // product.price.
        productPrice.setText("$" + NumberUtil.formatPrice(product.price));
        productDetails.setText(product.description);
        // A new listener on each bind makes a recycled row's button act on the product it now
        // shows.
        productBuyButton.setOnClickListener(new ProductBuyClickListener(this, product));
        // Tagging the view with its product lets code holding the row recover the product.
        convertView.setTag(product);

        return convertView;
    }
}
