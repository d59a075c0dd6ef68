/* Stand-in for the billing library's purchase: a() order id, b() token, c() product id. */
package b.a.a.a;

public class n {
    public String orderId;
    public String token;
    public String productId;

    public n(String orderId, String token, String productId) {
        this.orderId = orderId;
        this.token = token;
        this.productId = productId;
    }

    public String a() {
        return orderId;
    }

    public String b() {
        return token;
    }

    public String c() {
        return productId;
    }
}
