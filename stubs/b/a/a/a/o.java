/* Stand-in for the billing library's purchases-updated listener: code 0 bought, 1 cancelled. */
package b.a.a.a;

import java.util.List;

public interface o {
    void b(int code, List purchases);
}
