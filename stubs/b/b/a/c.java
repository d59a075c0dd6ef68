// Stand-in for the shrunk image-loading library: c(ctx).a(activity).a(url).a(imageView) loads the
// URL on a background thread and shows the bitmap in the ImageView; failures are ignored.
package b.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class c {
    public String url;

    public static c c(Context context) {
        return new c();
    }

    public c a(Activity activity) {
        return this;
    }

    public c a(String url) {
        this.url = url;
        return this;
    }

    public void a(final ImageView view) {
        final String src = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(src).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // ignored: the placeholder stays
                }
            }
        }).start();
    }
}
