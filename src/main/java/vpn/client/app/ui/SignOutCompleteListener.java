/*
 * Completion listener that clears the stored user's sign-in fields, saves the user, drops the
 * saved photo and redraws the user panel with the changed user.
 */
package vpn.client.app.ui;

import app.vpn.client.model.UserStore;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.model.UserVo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The server's account stays; the stored user loses its sign-in and the sign-in prompt shows.
 */
public class SignOutCompleteListener implements OnCompleteListener<Void> {

    public final MainActivity activity;

    public SignOutCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The task is never inspected, so this reset runs whether the sign-out succeeded or
        // failed.
        UserStore store = MainActivity.getUserStore(activity);
        UserVo user = store.getUser();
        user.signedIn = false;
        user.signInUsername = "";
        user.signInPassword = "";
        user.loginType = 0;
        store.saveUser(user);
        // commit() writes synchronously, so the photo key is gone before the panel is refreshed.
        store.prefs.edit().remove("KEY_USER_PHOTO").commit();
        MainActivity.refreshUserPanel(activity, user);
    }
}
