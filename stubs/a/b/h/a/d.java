// Stand-in for the shrunk support-library ActionBar: hands each call on to the platform ActionBar.
package a.b.h.a;

import android.app.ActionBar;

public class d {
    public final ActionBar bar;

    public d(ActionBar bar) {
        this.bar = bar;
    }

    /** hide() */
    public void d() {
        bar.hide();
    }

    /** show() */
    public void f() {
        bar.show();
    }

    /** setDisplayHomeAsUpEnabled */
    public void c(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** setHomeButtonEnabled */
    public void d(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    /** setTitle */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
