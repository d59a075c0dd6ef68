package app.vpn.client.model;

import org.json.JSONObject;

/**
 * A product of the server's list (KEY_PRODUCT_LIST); id is the billing product id.
 */
public class Product {

    public String id;
    public String title;
    public String description;
    public double price;

    public Product(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        description = json.optString("description");
        price = json.optDouble("price");
    }
}
