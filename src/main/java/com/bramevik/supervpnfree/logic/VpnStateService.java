/*
 * Tracks the current VPN connection for bound clients: its state, error, IMC state, profile,
 * connection counter and remediation instructions. It also mirrors the state in a custom
 * notification. Most setters post their change to mHandler, update the field there, then call each
 * registered VpnStateListener; setState also redraws the notification afterwards. Taps on the
 * notification come back as package-scoped broadcasts to notifyReceiver, which starts
 * CharonVpnService either directly or through VpnDialogActivity when VPN consent is still needed.
 * onCreate must run before anything else because it sets NOTIFY_BROADCAST, mHandler and config,
 * which the rest of the class reads.
 */
package com.bramevik.supervpnfree.logic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.vpn.client.model.UserStore;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.activity.VpnDialogActivity;
import com.bramevik.supervpnfree.data.VpnProfile;
import com.bramevik.supervpnfree.logic.imc.ImcState;
import com.bramevik.supervpnfree.logic.imc.RemediationInstruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Service used to keep track of the state of the current VPN connection
 * and to show it in a notification.
 */
public class VpnStateService extends Service {
    public static String INIT_SHOW_NOTIFY = "INIT_SHOW_NOTIFY";
    public static final int NOTIFICATION_ID_NO_CLEAR = 3051;
    public static final int NOTIFICATION_ID_CAN_CLEAR = 3052;
    /**
     * Null until onCreate builds it from the package name; getNotifyIntent and the receiver's
     * filter both depend on it being set first.
     */
    public static String NOTIFY_BROADCAST = null;
    public static final String NOTIFY_ACTION_KEY = "NOTIFY_ACTION_KEY";
    public static final String NOTIFY_ACTION_CONNECT_ICON = "NOTIFY_ACTION_CONNECT_ICON";
    public static final String NOTIFY_ACTION_CONNECT_BTN = "NOTIFY_ACTION_CONNECT_BTN";
    public static final String NOTIFICATION_CHANNEL = "com.bramevik.supervpnfree.logic.CharonVpnService.VPN_STATE_NOTIFICATION";

    /**
     * Created in onCreate, so it runs on the thread that created the service; every listener
     * callback is posted through it.
     */
    public Handler mHandler;
    public UserStore config;
    public CharonVpnService vpnService;
    public final List<VpnStateListener> mListeners = new ArrayList<>();
    public final IBinder mBinder = new LocalBinder(this);
    /**
     * Starts at 0 and grows by one per startConnection call, so clients can tell one connection
     * attempt from the next.
     */
    public long mConnectionID = 0;
    public VpnProfile mProfile;
    public State mState = State.DISABLED;
    public boolean isSmartRoute = false;
    public ErrorState mError = ErrorState.NO_ERROR;
    public ImcState mImcState = ImcState.UNKNOWN;
    /**
     * Each instruction is kept once, and the most recently added one sits at the tail (see
     * addRemediationInstruction).
     */
    public final LinkedList<RemediationInstruction> mRemediationInstructions = new LinkedList<>();
    public long lastConnectionTime = 0;

    /** Takes the notification's clicks, sent as NOTIFY_BROADCAST. */
    public final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both notification buttons send the same action and differ only in this extra; any
            // other value is ignored.
            String action = intent.getStringExtra(NOTIFY_ACTION_KEY);
            if (NOTIFY_ACTION_CONNECT_BTN.equals(action)) {
                notifyBtnClick();
            } else if (NOTIFY_ACTION_CONNECT_ICON.equals(action)) {
                notifyIconClick();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // Must come before registerReceiver below and before any notification is built, since both
        // read this static value.
        NOTIFY_BROADCAST = getPackageName() + ".notify_me";
        mHandler = new Handler();
        config = UserStore.getInstance(this);
        createNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the export flag is passed so that only this app's broadcasts reach the
            // receiver; getNotifyIntent also pins the package.
            registerReceiver(notifyReceiver, new IntentFilter(NOTIFY_BROADCAST), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notifyReceiver, new IntentFilter(NOTIFY_BROADCAST));
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notifyReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent, so the extra is read only when one exists; without
        // INIT_SHOW_NOTIFY set to true nothing is shown.
        if (intent != null) {
            boolean isShowNotify = intent.getBooleanExtra(INIT_SHOW_NOTIFY, false);
            if(isShowNotify){
                showNotification();
            }
        }

        // Not sticky: if the process is killed, the system does not restart this service by
        // itself.
        return START_NOT_STICKY;
    }




    /**
     * Set a new error state and notify any connected listeners
     *
     * @param error new error state
     */
    public void setError(final ErrorState error) {
        // Returns before mError changes; the new value becomes visible only once the handler runs
        // the posted callable.
        notifyListeners(new Callable<Void>() {
            @Override
            public Void call() {
                mError = error;

                for (VpnStateListener listener : mListeners) {

                    listener.stateChanged();
                }
                return null;
            }
        });
    }

    public void setImcState(final ImcState state) {
        notifyListeners(new Callable<Void>() {
            @Override
            public Void call() {
                mImcState = state;
                for (VpnStateListener listener : mListeners) {
                    listener.stateChanged();
                }
                return null;
            }
        });
    }


    /**
     * Set a new state and notify any connected listeners
     *
     * @param state new state
     */
    public void setState(final State state, CharonVpnService vpnService) {
        // vpnService is kept for showNotification, which uses it for the foreground call and the
        // smart-route title.
        this.vpnService = vpnService;
        this.isSmartRoute = this.vpnService.isUsingSmartRoute();
        // The error is cleared right away, not on the handler, so a new connection attempt starts
        // without the previous error while mState still holds its old value.
        if (state == State.CONNECTING) {
            this.mError = ErrorState.NO_ERROR;
        }

        notifyListeners(new Callable<Void>() {
            @Override
            public Void call() {
                mState = state;

                for (VpnStateListener listener : mListeners) {

                    listener.stateChanged();
                }

                // Redrawn after the listeners so the notification text and icon match the state
                // just stored.
                showNotification();

                return null;
            }
        });
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void showNotification(){
        boolean isUsingSmartRoute = false;
        // Before any setState call vpnService is null, and the title then never shows smart
        // routing.
        if (vpnService != null) {
            isUsingSmartRoute = vpnService.isUsingSmartRoute();
        }

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.cust_vpn_notify_layout);
        contentView.setImageViewResource(R.id.img_small, R.drawable.ic_app_notify);

        contentView.setTextViewText(R.id.txt_title, getNotificationTitle(mState, isUsingSmartRoute));
        contentView.setTextViewText(R.id.txt_msg, getNotificationMsg());
        // The distinct request codes 3 and 4 matter: both broadcasts have equal intents apart from
        // extras, so with the same code FLAG_UPDATE_CURRENT would merge them into one
        // PendingIntent.
        contentView.setOnClickPendingIntent(R.id.img_small, getNotifyIntent(NOTIFY_ACTION_CONNECT_ICON, 3));
        contentView.setOnClickPendingIntent(R.id.txt_msg, getNotifyIntent(NOTIFY_ACTION_CONNECT_BTN, 4));
        int smallIcon = getSmallIcon();

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(smallIcon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContent(contentView);
        // Opens the main screen when the notification is tapped
        Intent actionIntent = new Intent(this, MainActivity.class);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(this, 2, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one of the two IDs is shown at a time. When connected, the clearable one is
        // cancelled and the VPN service is made foreground under the non-clearable ID. In any
        // other state, foreground is stopped (which removes that notification) and the clearable
        // one is posted.
        if(mState == State.CONNECTED){
            contentView.setTextColor(R.id.txt_msg, getResources().getColor(R.color.white));
            notificationManager.cancel(NOTIFICATION_ID_CAN_CLEAR);
            notification.flags |= Notification.FLAG_NO_CLEAR;
            if(vpnService != null){
                vpnService.startForeground(NOTIFICATION_ID_NO_CLEAR, notification);
            }
        }else {
            contentView.setTextColor(R.id.txt_msg, getResources().getColor(R.color.black));
            if (vpnService != null) {
                vpnService.stopForeground(true);
            }

            notificationManager.notify(NOTIFICATION_ID_CAN_CLEAR, notification);
        }
    }

    /**
     * Start a new connection, notifying all registered listeners
     *
     * @param profile the profile to connect to
     */
    public void startConnection(final VpnProfile profile) {
        notifyListeners(new Callable<Void>() {
            @Override
            public Void call() {
                mProfile = profile;
                // For example, the first start moves the ID from 0 to 1; listeners receive
                // connectionChanged rather than stateChanged.
                ++mConnectionID;
                for (VpnStateListener listener : mListeners) {
                    listener.connectionChanged();
                }
                return null;
            }
        });
    }

    private PendingIntent getNotifyIntent(String action, int requestCode) {
        Intent intent = new Intent(NOTIFY_BROADCAST).setPackage(getPackageName()).putExtra(NOTIFY_ACTION_KEY, action);
        // Sent only to this package; request codes must differ per action, as explained in
        // showNotification.
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; on older versions NotificationCompat does not use
        // the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL,
                    getString(R.string.NotificationChannelTitle),
                    NotificationManager.IMPORTANCE_LOW
            );
            serviceChannel.setDescription(getString(R.string.NotificationChannelDescription));
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            serviceChannel.setShowBadge(false);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Add an action to respond to issues during the connection flow.
     *
     * @param action the custom action to be performed
     */
    public void addRemediationInstruction(final RemediationInstruction action) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removing an equal instruction before adding moves a duplicate to the end instead
                // of storing it twice.
                mRemediationInstructions.removeFirstOccurrence(action);
                mRemediationInstructions.add(action);

                for (VpnStateListener listener : mListeners) {
                    if (listener != null) {
                        listener.remediationStateChanged();
                    }
                }
            }
        });
    }

    /**
     * Clear from the current state of the VPN service any errors reported.
     */
    public void clearErrorState() {
        // Unlike setError, this writes directly without posting and calls no listener.
        mError = ErrorState.NO_ERROR;
    }

    /**
     * Disconnect the current VPN connection
     */
    public void disconnect() {
        // Sends CharonVpnService a plain start intent with no extras, unlike the connect paths,
        // which add KEY_LOCATION or KEY_RECONNECT.
        Context applicationContext = getApplicationContext();
        Intent service = new Intent(applicationContext, CharonVpnService.class);
        applicationContext.startService(service);


    }

    /**
     * Get the current connection id
     *
     * @return connection id
     */
    public long getConnectionID() {
        // Lets clients compare against a value they saved earlier to detect that startConnection
        // has run since then.
        return mConnectionID;
    }

    /**
     * Get the current error state
     *
     * @return error
     */
    public ErrorState getErrorState() {
        return mError;
    }

    public ImcState getImcState() {
        return mImcState;
    }

    /**
     * Get the time of the last connection
     */
    public long getLastConnectionTime() {
        return lastConnectionTime;
    }

    /**
     * Get the current profile
     *
     * @return current profile
     */
    public VpnProfile getProfile() {
        return mProfile;
    }

    /**
     * Returns a list of the remediation instructions.
     */
    public List<RemediationInstruction> getRemediationInstructions() {
        // A read-only view over the live list, so later additions show through it.
        return Collections.unmodifiableList(mRemediationInstructions);
    }

    /**
     * Get the current VPN state
     *
     * @return current state
     */
    public State getState() {
        return mState;
    }

    /**
     * Returns if the current VPN connection is using Smart Routing.
     *
     * @return true if current VPN connection is using Smart Routing
     */
    public boolean isUsingSmartRoute() {
        return isSmartRoute;
    }


    /**
     * Register an connected listener
     *
     * @param listener listener to register
     */
    public void registerListener(VpnStateListener listener) {
        // The list is cleared first, so at most one listener is held; registering a new one
        // replaces the previous one, and the contains check always finds the list empty.
        mListeners.clear();
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);

        }
    }

    public void setLastConnectionTime (long millis) {
        this.lastConnectionTime = millis;
    }

    /**
     * Unregister a connected listener
     *
     * @param listener listener to unregister
     */
    public void unregisterListener(VpnStateListener listener) {
        // Does nothing if the listener was already replaced by a later registerListener call.
        mListeners.remove(listener);
    }

    /**
     * Defers the callable to mHandler, so callers return before the state changes. Any exception
     * is printed and swallowed, so a failing listener stops the remaining listeners in that loop
     * but is not reported to the caller.
     */
    private void notifyListeners(final Callable method) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Notify any connected UI
                try {
                    method.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The service start intent is passed as the "vpn_intent" extra for VpnDialogActivity to use
     * after consent. NEW_TASK is required because the activity is started from a service context.
     */
    private void startVpnDialog(Context context, Intent configIntent) {
        Intent dialogIntent = new Intent(context, VpnDialogActivity.class);
        dialogIntent.putExtra("vpn_intent", configIntent);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }

    /**
     * For example, with the app name A and the stored location B, the title is "A - B". The smart
     * routing text is appended only while connected with smart routing on.
     */
    private String getNotificationTitle(State state, boolean isUsingSmartRoute) {
        String location = config.prefs.getString("KEY_CURRENT_LOCATION_NAME", null);
        String title = getResources().getString(R.string.app_name);
        if (location != null) {
            title = title + " - " + location;
        }

        if (state == State.CONNECTED && isUsingSmartRoute) {
            title = title + getString(R.string.smart_routing);
        }

        return title;
    }

    private String getNotificationMsg() {
        String result = null;

        Resources res = getResources();

        // An error takes priority over the state; for example, VIP_EXPIRED while CONNECTED still
        // shows the error text.
        if (mError != ErrorState.NO_ERROR) {
            result = res.getString(R.string.notification_desc_error);
        } else if (this.mState == State.CONNECTED) {
            result = res.getString(R.string.notification_desc_connected);
        } else if (mState == State.CONNECTING) {
            result = res.getString(R.string.notification_desc_connecting);
        } else if (mState == State.DISCONNECTING) {
            result = res.getString(R.string.notification_desc_disconnecting);
        } else {
            // Reached for DISABLED, the only remaining state.
            result = res.getString(R.string.notification_desc_disconnected);
        }

        return result;
    }

    /**
     * CONNECTING and DISCONNECTING share the in-progress icon; DISABLED falls through to the
     * disconnected icon.
     */
    private int getSmallIcon() {
        if (this.mState == State.CONNECTED) {
            return R.drawable.img_vpn_connect_small;
        } else if (mState == State.CONNECTING) {
            return R.drawable.img_vpn_connecting_small;
        } else if (mState == State.DISCONNECTING) {
            return R.drawable.img_vpn_connecting_small;
        }

        return R.drawable.img_vpn_disconnect_small;
    }

    private void notifyBtnClick() {
        // The button toggles: when connected it disconnects; in every other state, including
        // CONNECTING, it starts a connection to the stored location.
        if (mState == State.CONNECTED) {
            disconnect();
        } else {
            // VpnService.prepare returns null once the user has granted VPN consent; otherwise the
            // consent dialog is shown first, carrying the start intent.
            Intent configIntent = VpnService.prepare(this);
            final Context serviceContext = getApplicationContext();
            Intent service = new Intent(serviceContext, CharonVpnService.class);
            service.putExtra("KEY_LOCATION", config.getCurrentLocation());
            if (configIntent == null) {
                serviceContext.startService(service);
            } else {
                startVpnDialog(getApplicationContext(), service);
            }

        }
    }

    /**
     * The icon always asks for a reconnect, whatever the current state, and takes the same consent
     * path as the button.
     */
    private void notifyIconClick() {
        Intent configIntent = VpnService.prepare(this);

        final Context serviceContext = getApplicationContext();
        Intent service = new Intent(serviceContext,CharonVpnService.class);
        service.putExtra("KEY_RECONNECT", true);
        if (configIntent == null)
            serviceContext.startService(service);
        else
            startVpnDialog(getApplicationContext(), service);
    }

    /**
     * DISABLED is the starting value of mState.
     */
    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /**
     * Any value other than NO_ERROR makes the notification show the error text.
     */
    public enum ErrorState {
        NO_ERROR,
        VIP_EXPIRED,
        PURCHASE_REQUIRED,
        GENERIC_ERROR
    }

    /**
     * Listens for changes of the VPN state, called on the service's handler.
     */
    public interface VpnStateListener {
        void stateChanged();

        void connectionChanged();

        /**
         * Fired after addRemediationInstruction updates the list; connectionChanged follows
         * startConnection, and stateChanged follows the state, error and IMC setters.
         */
        void remediationStateChanged();
    }
}
