/* Stand-in for the billing library's answer to the owned-purchases request (code 0 = ok). */
package b.a.a.a;

import java.util.List;

public interface m {
    void a(int code, List list);
}
