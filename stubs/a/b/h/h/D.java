// Stand-in for the shrunk support-library CheckBox: the platform CheckBox.
package a.b.h.h;

import android.content.Context;
import android.widget.CheckBox;

public class D extends CheckBox {
    public D(Context context) {
        super(context);
    }
}
