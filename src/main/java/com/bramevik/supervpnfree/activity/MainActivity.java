/*
 * Drives the main screen of a VPN client: it moves from a splash view through a checking view to
 * the main view, mirrors the connection state of a bound VpnStateService on a connect button, and
 * fills a navigation drawer with the user's account details. Account, location, sign-in and
 * payment data go to and from a remote API through ApiClient, and the results come back through
 * callback objects built with this activity. Most fields are public, and static helpers give the
 * listener, runnable and callback classes a way to read and change this state. Everything else
 * depends on onCreate having finished with a stored user, and updateVpnState also needs vpnService
 * to have been set through setVpnService.
 */
package com.bramevik.supervpnfree.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.n;
import vpn.client.app.ui.ActionBarToggle;
import vpn.client.app.ui.BaseActivity;
import vpn.client.app.ui.BatteryCheckListener;
import app.ui.BatteryOptimizationClickListener;
import vpn.client.app.ui.CheckingRunnable;
import vpn.client.app.ui.ConnectClickListener;
import vpn.client.app.ui.ConnectVpnTask;
import app.ui.CountdownRunnable;
import vpn.client.app.ui.DisconnectClickListener;
import vpn.client.app.ui.DismissClickListener;
import vpn.client.app.ui.FakeVpnTask;
import vpn.client.app.ui.GooglePaymentCallback;
import vpn.client.app.ui.GoogleSignInCallback;
import vpn.client.app.ui.HeaderClickListener;
import vpn.client.app.ui.HelpClickListener;
import vpn.client.app.ui.HideLoadingRunnable;
import vpn.client.app.ui.HuaweiCheckListener;
import vpn.client.app.ui.InterstitialRunnable;
import vpn.client.app.ui.LaterClickListener;
import vpn.client.app.ui.LocationsCallback;
import vpn.client.app.ui.MenuItemClickListener;
import vpn.client.app.ui.OpenSettingsClickListener;
import vpn.client.app.ui.PromoClickListener;
import vpn.client.app.ui.PurchaseClickListener;
import vpn.client.app.ui.PurchaseEventListener;
import vpn.client.app.ui.RateClickListener;
import vpn.client.app.ui.RatingNegativeClickListener;
import vpn.client.app.ui.RatingPositiveClickListener;
import vpn.client.app.ui.RecoverPaymentCallback;
import vpn.client.app.ui.ReloadClickListener;
import vpn.client.app.ui.RetryClickListener;
import vpn.client.app.ui.ShareCancelClickListener;
import vpn.client.app.ui.ShareClickListener;
import vpn.client.app.ui.SignInClickListener;
import vpn.client.app.ui.SignInLabelClickListener;
import vpn.client.app.ui.SignOutCompleteListener;
import vpn.client.app.ui.UpgradeButtonClickListener;
import vpn.client.app.ui.UpgradeCancelClickListener;
import vpn.client.app.ui.UpgradeClickListener;
import vpn.client.app.ui.VpnServiceConnection;
import vpn.client.app.ui.VpnStateCallback;
import app.ui.ads.InterstitialAdManager;
import vpn.client.app.ui.ads.NativeAdLoader;
import vpn.client.app.ui.billing.PurchaseHelper;
import app.vpn.client.ui.billing.BillingListener;
import vpn.client.app.ui.billing.PurchaseQueryCallback;
import vpn.client.app.ui.menu.ActivityCallbacks;
import app.ui.adapter.MenuAdapter;
import vpn.client.app.ui.widget.ConnectButton;
import vpn.client.app.net.ApiClient;
import vpn.client.app.net.ApiRequest;
import app.vpn.client.model.LocationItem;
import vpn.client.app.data.UpdateInfo;
import app.vpn.client.model.UserStore;
import vpn.client.app.util.AppUtil;
import vpn.client.app.util.DeviceUtil;
import vpn.client.app.util.IconUtil;
import app.vpn.client.util.TimeUtil;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.logic.CharonVpnService;
import com.bramevik.supervpnfree.logic.VpnStateService;
import com.bramevik.supervpnfree.model.UserVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The activity acts as its own drawer callback target. It is passed both as host and as callbacks
 * to ActionBarToggle, and it is the MenuAdapter listener for the share, rate, subscriptions and
 * upgrade entries.
 */
public class MainActivity extends BaseActivity implements ActivityCallbacks {

    // drawer-specific views:
    public ListView mDrawerList;
    /**
     * ActionBarToggle is created in onCreate and synced again in onPostCreate and
     * onConfigurationChanged, so neither of those may run before onCreate has set it.
     */
    public ActionBarToggle mDrawerToggle;
    public DrawerLayout mDrawerLayout;

    // logical variables:
    public MenuAdapter menuAdapter;
    /**
     * The list is wrapped as synchronized because callbacks outside this class can reach it
     * through getLocations and applyLocations. It is replaced in place by mergeLocations and never
     * reassigned, so references handed out stay valid.
     */
    public List locations = Collections.synchronizedList(new ArrayList<>());
    public String selectedLocation;
    public VpnStateService vpnService;
    /**
     * The service is bound with the application context, so onDestroy must unbind with that same
     * context.
     */
    public final ServiceConnection vpnConnection = new VpnServiceConnection(this);
    public VpnStateService.VpnStateListener vpnStateListener = new VpnStateCallback(this);
    public Handler handler = new Handler();

    // ad variables:
    public InterstitialAdManager interstitialAd;
    public AdView bannerAd;
    public NativeAdLoader nativeAdLoader;
    public ViewGroup topAdContainer;
    public ViewGroup nativeAdContainer;
    /**
     * This is stamped by showInterstitialAd. onStart compares it with the current time to decide
     * whether to run the checking view again. At 0 the gap counts from the epoch, so it is always
     * over the limit.
     */
    public long adShownTime = 0L;

    // google in app purchase:
    public PurchaseHelper purchaseHelper;
    public BillingListener adListener = new PurchaseEventListener(this);
    public GoogleSignInClient googleSignInClient;

    // managed alert dialog and progress dialog
    public AlertDialog updateDialog;
    public AlertDialog ratingDialog;
    public AlertDialog shareDialog;
    public AlertDialog purchaseDialog;
    public AlertDialog huaweiDialog;
    public AlertDialog batteryDialog;
    public AlertDialog upgradeDialog;
    public ProgressDialog progressDialog;
    /**
     * Set only once an upgrade dialog has actually been shown, so showUpgradeDialog shows at most
     * one such dialog during the life of this activity instance.
     */
    public boolean upgradeDialogShown = false;

    public View splashView;
    public View mainView;
    public View checkingView;
    public View retryView;
    public View helpView;

    // whether the retry view has already been shown once:
    public boolean firstRunHandled = false;
    public Button retryButton;
    public Button upgradeButton;

    // set once the activity is destroyed:
    public boolean activityDestroyed;
    /**
     * Set true in onCreate and cleared at the end of onStart, so the ad check in onStart is
     * skipped on the first start after creation.
     */
    public boolean firstStart = false;

    public UserStore userStore;                // shared preferences

    public int screenHeightDp;

    // drawer header and sign in views:
    public ImageView userPhotoView;
    public TextView userNameHeader;
    public SignInButton googleSignInButton;
    public TextView signInLabel;
    public View signInPrompt;
    public View userInfoPanel;
    public TextView userNameText;
    public TextView userStatusText;
    public TextView userExpiryText;

    // main screen views:
    public LinearLayout signedOutLayout;
    public LinearLayout signedInLayout;
    public LinearLayout loadingLayout;
    public LinearLayout promoLayout;
    public ImageView statusIcon;
    public TextView locationNameText;
    public TextView statusText;
    public TextView connectionLabel;
    public ConnectButton connectButton;
    public TextView signInStatusText;
    public TextView signInHintText;
    public TextView locationLabel;
    public View locationRow;

    public Animation rotateAnimation;
    public int connectedColor;
    public int errorColor;
    /**
     * Guards startButtonAnimation so that repeated state updates do not restart the rotation
     * partway through a turn.
     */
    public boolean animating = false;

    // splash, checking and countdown timings:
    public int splashTime = 0;
    public int checkingTime = 0;
    public long startTime = 0L;
    public long checkingStartTime = 0L;
    public Runnable hideLoadingTask = new HideLoadingRunnable(this);
    public Runnable checkingTask = new CheckingRunnable(this);
    public long remainingTime = 0L;
    /**
     * remainingTime and countdownStart are set together by startCountdown. CountdownRunnable reads
     * them through getRemainingTime and getCountdownStart.
     */
    public long countdownStart = 0L;
    public Runnable countdownTask = new CountdownRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every field below is assigned in this method. Any path that returns early leaves the
        // views null, and onDestroy null-checks what it releases for that reason.
        super.onCreate(savedInstanceState);

        activityDestroyed = false;
        firstStart = true;

        // UserStore is shared through getInstance. Its prefs field holds all the keyed flags and
        // counters read in this class.
        userStore = UserStore.getInstance(this);

        firstRunHandled = false;

        UserVo user = userStore.getUser();
        // Without a stored user, this activity finishes before setContentView, so none of the
        // later setup or service binding takes place.
        if (user == null) {     // no previous user: redirect to auto-registration activity:
            String username = AppUtil.createUsername(this);
            Intent intent = new Intent(this, AutoRegisterActivity.class);
            intent.putExtra("I_USERNAME", username);
            startActivity(intent);
            finish();
            return;
        }
        // Timings are loaded before any view exists because they depend only on the account type.
        // updateUser reloads them whenever fresh user data arrives.
        loadTimings(user);

        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        splashView = findViewById(R.id.splashView);
        checkingView = findViewById(R.id.checkingView);

        retryView = findViewById(R.id.retryView);
        retryButton = findViewById(R.id.retryButton);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }

        // get screen height:
        screenHeightDp = getResources().getConfiguration().screenHeightDp;

        // KEY_ALLOW_INIT makes initDefaults run only on the first launch, or again after the
        // preferences are cleared. The flag is committed right after, so a crash before this point
        // makes it run again.
        if (!userStore.prefs.getBoolean("KEY_ALLOW_INIT", false)) {
            userStore.initDefaults();
            SharedPreferences.Editor editor = userStore.prefs.edit();
            editor.putBoolean("KEY_ALLOW_INIT", true);
            editor.commit();
        }

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // An infinite repeat keeps the connect button spinning until stopButtonAnimation clears
        // it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        connectedColor = getResources().getColor(R.color.main_accent);
        errorColor = getResources().getColor(R.color.main_error);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarToggle(
                this,                    /* host Activity */
                this,                    /* Callbacks */
                mDrawerLayout,           /* DrawerLayout object */
                R.string.app_name,  /* "open drawer" description for accessibility */
                R.string.app_name  /* "close drawer" description for accessibility */
        );

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // The toggle is registered as the drawer listener so it can follow the drawer's open and
        // close events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // drawer list:
        mDrawerList = findViewById(R.id.left_drawer);

        // add drawer header:
        View view = LayoutInflater.from(this).inflate(R.layout.drawer_header, null);
        // The header view is inflated with no parent, so the list attaches it through
        // addHeaderView below.
        userPhotoView = view.findViewById(R.id.userPhotoImage);
        userNameHeader = view.findViewById(R.id.headerNameText);
        userNameHeader.setVisibility(View.VISIBLE);

        userNameHeader.setOnClickListener(new HeaderClickListener(this));
        // The header takes list position 0, so positions given to MenuItemClickListener are
        // shifted by one. Before API 19, addHeaderView had to be called before setAdapter.
        mDrawerList.addHeaderView(view);

        menuAdapter = new MenuAdapter(this);
        menuAdapter.listener = this;
        mDrawerList.setAdapter(menuAdapter);
        mDrawerList.setOnItemClickListener(new MenuItemClickListener(this));

        // Sign in pane:
        googleSignInButton = findViewById(R.id.googleSignInButton);
        googleSignInButton.setOnClickListener(new SignInClickListener(this));
        signInLabel = findViewById(R.id.signInLabel);
        signInLabel.setOnClickListener(new SignInLabelClickListener(this));
        signInPrompt = findViewById(R.id.signInPrompt);
        userInfoPanel = findViewById(R.id.userInfoPanel);
        userNameText = findViewById(R.id.userNameText);
        userStatusText = findViewById(R.id.userStatusText);
        userExpiryText = findViewById(R.id.userExpiryText);

        // configure Google sign-in:
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        // The drawer panel and location list are filled from stored data first. fetchLocations
        // later refreshes both from the server.
        updateUserPanel(userStore.getUser());
        mergeLocations(userStore.getLocations());

        signedOutLayout = findViewById(R.id.signedOutLayout);
        signedInLayout = findViewById(R.id.signedInLayout);
        loadingLayout = findViewById(R.id.loadingLayout);

        mainView = findViewById(R.id.mainView);

        statusIcon = findViewById(R.id.statusIcon);
        locationNameText = findViewById(R.id.locationNameText);
        statusText = findViewById(R.id.statusText);
        connectionLabel = findViewById(R.id.connectionLabel);
        signInStatusText = findViewById(R.id.signInStatusText);
        signInHintText = findViewById(R.id.signInHintText);
        connectButton = findViewById(R.id.connectButton);

        promoLayout = findViewById(R.id.promoLayout);
        promoLayout.setOnClickListener(new PromoClickListener(this));
        promoLayout.setVisibility(View.GONE);
        upgradeButton = findViewById(R.id.upgradeButton);
        upgradeButton.setOnClickListener(new UpgradeButtonClickListener(this));

        locationLabel = findViewById(R.id.locationLabel);
        locationRow = findViewById(R.id.locationRow);
        // refresh runs here and again after the service is bound. Its effect is not visible in
        // this class.
        userStore.refresh();

        helpView = findViewById(R.id.helpView);
        helpView.setOnClickListener(new HelpClickListener(this));

        // count this run:
        int runCount = userStore.prefs.getInt("KEY_RUN_COUNT", 0) + 1;
        SharedPreferences.Editor editor = userStore.prefs.edit();
        editor.putInt("KEY_RUN_COUNT", runCount);
        editor.commit();
        // The counter is committed before it is checked, so every launch counts. Prompts appear
        // only on runs 5, 10, … 60, which makes twelve chances. Run 15 qualifies and run 61 does
        // not. Each qualifying run shows at most one prompt. The rating dialog comes first if
        // KEY_RATED is unset. Otherwise, on Lollipop or later and outside smart route mode, the
        // connected-help dialog is shown. Otherwise the share dialog is shown if KEY_SHARED is
        // unset.
        if (runCount <= 60 && runCount % 5 == 0) {
            boolean shown = false;
            if (!userStore.prefs.getBoolean("KEY_RATED", false)) {
                showRatingDialog();
                shown = true;
            }
            if (!shown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !userStore.isSmartRoute()) {
                // The connected-help dialog is not stacked on an existing one that is still
                // showing. Even then, shown is set true, which suppresses the share prompt.
                if (ratingDialog == null || !ratingDialog.isShowing()) {
                    if (ratingDialog != null) {
                        ratingDialog.dismiss();
                        ratingDialog = null;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.connected_title)
                            .setMessage(R.string.connected_help);
                    builder.setPositiveButton(R.string.rate, new RateClickListener(this));
                    builder.setNegativeButton(R.string.cancel, new LaterClickListener(this));
                    ratingDialog = builder.show();
                }
                shown = true;
            }
            if (!shown && !userStore.prefs.getBoolean("KEY_SHARED", false)) {
                showShareDialog();
            }
        }

        topAdContainer = findViewById(R.id.topAdContainer);
        nativeAdContainer = findViewById(R.id.nativeAdContainer);

        // initialize ads:
        // The banner is added only for account type 0 (shown as account_free) while KEY_TOP_AD is
        // true. The default is true.
        if (userStore.prefs.getBoolean("KEY_TOP_AD", true) && userStore.getUser().getAccountType() == 0) {
            // The banner uses a fixed 50-unit height, and its unit id comes from resources.
            bannerAd = new AdView(this, getResources().getString(R.string.top_banner_unit_id), AdSize.BANNER_HEIGHT_50);
            topAdContainer.addView(bannerAd);
            bannerAd.loadAd();
        }

        // The loader is always created, even when no ad will be loaded, because onDestroy walks
        // its adViews list.
        nativeAdLoader = new NativeAdLoader(this, nativeAdContainer);

        // KEY_NATIVE_AD defaults to true, so only an explicit false turns the native ad off for
        // free accounts.
        if (userStore.prefs.getBoolean("KEY_NATIVE_AD", true) && userStore.getUser().getAccountType() == 0) {
            nativeAdLoader.load();
        }

        // After this call interstitialAd is never null. stopConnection and connectVpn read its
        // loaded flag without a null check.
        loadInterstitialAd();

        // fetch latest locations:
        fetchLocations(userStore.getCurrentLocation() == null);

        // any update/upgrade to do?
        updateTitle();
        // updateTitle and showUpgradeDialog each call checkUpdate. That refreshes the menu badge
        // twice, with the same result both times.
        showUpgradeDialog();

        // for some manufacturers, ask the user to allow the app to run in the background:
        String brand = AppUtil.getManufacturer().toLowerCase();
        // The manufacturer string is lowercased before the substring checks, so case in the device
        // data does not matter.
        boolean suggest = brand.contains("huawei") ||
                brand.contains("xiaomi") ||
                brand.contains("vivo") ||
                brand.contains("oppo") ||
                brand.contains("samsung");
        // Devices in this list get the background-start prompt instead of the battery optimization
        // prompt, never both.
        if (suggest) {
            if (huaweiDialog != null) {
                huaweiDialog.dismiss();
                huaweiDialog = null;
            }

            // KEY_HUA_WEI_ALERT_SKIP is set through HuaweiCheckListener on the dialog's check box.
            // Once it is true, the prompt is no longer shown.
            boolean skip = userStore.prefs.getBoolean("KEY_HUA_WEI_ALERT_SKIP", false);
            if (!skip) {
                String manufacturer = AppUtil.getManufacturer().toLowerCase();
                String packName = null;
                String activityName = null;
                int msg = R.string.battery_suggestion;
                if (manufacturer.contains("huawei")) {
                    packName = "com.huawei.systemmanager";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activityName = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";
                    } else {
                        activityName = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
                    }
                    msg = R.string.huawei_alert_msg;
                } else if (manufacturer.contains("xiaomi")) {
                    packName = "com.miui.powerkeeper";
                    activityName = "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity";
                    msg = R.string.xiaomi_alert_msg;
                } else if (manufacturer.contains("vivo")) {
                    packName = "com.iqoo.secure";
                    activityName = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
                    msg = R.string.vivo_alert_msg;
                } else if (manufacturer.contains("oppo")) {
                    packName = "com.coloros.oppoguardelf";
                    activityName = "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity";
                    msg = R.string.oppo_alert_msg;
                } else if (manufacturer.contains("samsung")) {
                    packName = "com.samsung.android.sm_cn";
                    activityName = "com.samsung.android.sm.ui.ram.AutoRunActivity";
                    msg = R.string.samsung_alert_msg;
                }
                // When no manufacturer branch matched, the intent falls back to the general system
                // settings screen.
                Intent intent = new Intent();
                if (packName != null) {
                    intent.setClassName(packName, activityName);
                } else {
                    intent.setAction(Settings.ACTION_SETTINGS);
                }

                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(R.string.do_not_ask_again);
                checkBox.setLeft(20);
                checkBox.setOnCheckedChangeListener(new HuaweiCheckListener(this));
                RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.setPadding(50, 50, 0, 0);
                relativeLayout.addView(checkBox);

                // The message resource is formatted with the app name, so each alert string is
                // expected to hold one placeholder. The dialog cannot be cancelled, so the only
                // way out is the settings button.
                huaweiDialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.huawei_alert_title)
                        .setMessage(String.format(getString(msg), getString(R.string.app_name)))
                        .setView(relativeLayout)
                        .setPositiveButton(R.string.go_settings, new OpenSettingsClickListener(this, intent))
                        .setCancelable(false)
                        .show();
            }
        } else {
            // ask user whether the battery saver should ignore:
            boolean askBatterySave;
            // Before API 23 there is no battery optimization check, so the prompt is always a
            // candidate. Any failure in the check also counts as needing the prompt.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    askBatterySave = !pm.isIgnoringBatteryOptimizations(getPackageName());
                } else {
                    askBatterySave = true;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                askBatterySave = true;
            }
            // The prompt shows only while the app is still under battery optimization and
            // KEY_BATTERY_SAVE_SKIP, which BatteryCheckListener sets, is false.
            if (askBatterySave) {
                boolean skip = userStore.prefs.getBoolean("KEY_BATTERY_SAVE_SKIP", false);
                if (!skip) {
                    if (batteryDialog != null) {
                        batteryDialog.dismiss();
                        batteryDialog = null;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.battery_title);
                    builder.setMessage(R.string.battery_suggestion);
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(R.string.do_not_remind_again);
                    checkBox.setLeft(20);
                    checkBox.setOnCheckedChangeListener(new BatteryCheckListener(this));
                    RelativeLayout relativeLayout = new RelativeLayout(this);
                    relativeLayout.setPadding(50, 50, 0, 0);
                    relativeLayout.addView(checkBox);

                    builder.setView(relativeLayout);
                    builder.setPositiveButton(R.string.battery_go_settings, new BatteryOptimizationClickListener(this));
                    builder.setCancelable(false);
                    batteryDialog = builder.show();
                }
            }
        }

        // ensure that the service is started and bound:
        Context ctx = getApplicationContext();
        Intent srv = new Intent(ctx, VpnStateService.class);
        srv.putExtra(VpnStateService.INIT_SHOW_NOTIFY, true);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy. INIT_SHOW_NOTIFY is passed only on this start.
        ctx.startService(srv);
        // BIND_AUTO_CREATE makes the bind succeed even if the start has not yet taken effect. The
        // connection object receives the service instance later.
        ctx.bindService(new Intent(ctx, VpnStateService.class), vpnConnection, Context.BIND_AUTO_CREATE);

        userStore.refresh();

        // startTime is stamped before hideLoadingTask is posted. That task can reach it, along
        // with splashTime, through getSplashStartTime and getSplashTime.
        startTime = Calendar.getInstance().getTimeInMillis();
        handler.postDelayed(hideLoadingTask, 150L);

        // The purchase helper is created last, so queryPurchases must check for null in case a
        // callback arrives while onCreate is still running.
        purchaseHelper = new PurchaseHelper(this, adListener);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through RatingPositiveClickListener or
     * RatingNegativeClickListener. Its reference is kept in shareDialog, and onDestroy dismisses
     * it from there.
     */
    public final void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rate_title)
                .setMessage(R.string.rate_help);
        builder.setCancelable(false);

        // Add the buttons
        builder.setPositiveButton(R.string.rate_now, new RatingPositiveClickListener(this));
        builder.setNegativeButton(R.string.cancel, new RatingNegativeClickListener(this));

        // Create the AlertDialog
        shareDialog = builder.show();
    }

    /**
     * The share URL comes from resources and goes to ShareClickListener. The dialog reference is
     * kept in updateDialog so onDestroy can release it.
     */
    public final void showShareDialog() {
        // show share dialog:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_msg_title)
                .setMessage(R.string.share_msg);
        builder.setCancelable(false);

        String uri = getString(R.string.share_url);
        builder.setPositiveButton(R.string.shared_yes, new ShareClickListener(this, uri));
        builder.setNegativeButton(R.string.cancel, new ShareCancelClickListener(this));

        updateDialog = builder.show();
    }

    @Override
    public void onShareRequested() {
        showShareDialog();
    }

    @Override
    public void onRateRequested() {
        showRatingDialog();
    }

    @Override
    public void onSubscriptionsClick() {
        queryPurchases(this);
    }

    @Override
    public void onUpgradeClick() {
        upgradeOrSignIn(this, true);
    }

    /**
     * A URL that no installed app can open ends in a short toast instead of a crash.
     */
    public final void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
    }

    // show the current vpn state:
    public final void updateVpnState() {
        // update the connection label according to the smart route mode:
        if (userStore.isSmartRoute()) {
            // The connection label reflects only the smart route setting, and it is refreshed on
            // every state update, whatever the VPN state is.
            connectionLabel.setText(R.string.connection_smart);
            connectionLabel.setTextColor(getResources().getColor(R.color.main_yellow));
        } else {
            connectionLabel.setText(R.string.connection_default);
            connectionLabel.setTextColor(getResources().getColor(R.color.main_plain));
        }

        // update the status and connect button according to the latest vpn state:
        VpnStateService.State state = vpnService.getState();
        // vpnService is dereferenced here, so this method is only valid once the service has been
        // bound and stored through setVpnService.
        VpnStateService.ErrorState errorState = vpnService.getErrorState();
        // Each state installs its own click handler. CONNECTING and DISCONNECTING set none, so
        // taps do nothing while a transition is running.
        switch (state) {
            case DISABLED:
                statusText.setText(R.string.not_connected);
                statusText.setTextColor(errorColor);
                stopButtonAnimation();
                connectButton.showDisconnected();
                connectButton.setOnClickListener(new ConnectClickListener(this));
                break;
            case CONNECTING:
                showConnectingState();
                break;
            case CONNECTED:
                statusText.setText(R.string.connected);
                statusText.setTextColor(connectedColor);
                stopButtonAnimation();
                connectButton.showConnected();
                connectButton.setOnClickListener(new DisconnectClickListener(this));
                break;
            case DISCONNECTING:
                statusText.setText(R.string.disconnecting);
                statusText.setTextColor(errorColor);
                connectButton.showDisconnecting();
                startButtonAnimation();
                connectButton.setOnClickListener(null);
                break;
        }
        // Any error state overrides what the switch drew. The tunnel is told to disconnect, and
        // the button shows an error and retries through RetryClickListener.
        if (errorState != VpnStateService.ErrorState.NO_ERROR) {
            if (vpnService != null) {
                vpnService.disconnect();
            }
            statusText.setText(R.string.disabled);
            statusText.setTextColor(errorColor);
            stopButtonAnimation();
            connectButton.showError();
            connectButton.setOnClickListener(new RetryClickListener(this));
            // Only VIP_EXPIRED and PURCHASE_REQUIRED clear the service's error state here.
            // GENERIC_ERROR and any other error stay set.
            if (errorState == VpnStateService.ErrorState.VIP_EXPIRED) {
                if (vpnService != null) {
                    vpnService.clearErrorState();
                }
            } else if (errorState == VpnStateService.ErrorState.PURCHASE_REQUIRED) {
                if (vpnService != null) {
                    vpnService.clearErrorState();
                }
                // The purchase prompt is built only when none is showing. A hidden but still
                // referenced dialog is dismissed and rebuilt.
                if (purchaseDialog == null || !purchaseDialog.isShowing()) {
                    if (purchaseDialog != null) {
                        purchaseDialog.dismiss();
                        purchaseDialog = null;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.vip_required_title)
                            .setMessage(R.string.vip_required_help);
                    builder.setPositiveButton(R.string.upgrade_account, new PurchaseClickListener(this));
                    builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
                    purchaseDialog = builder.show();
                }
            } else if (errorState == VpnStateService.ErrorState.GENERIC_ERROR) {
                // check the reason for failure:
                String reason = DeviceUtil.readLastError(this);
                // DeviceUtil.readLastError can return null. The specific toast appears only when
                // the text contains the TUN build failure message.
                if (reason != null) {
                    if (reason.contains("failed to build TUN device")) {
                        Toast.makeText(this, R.string.tun_build_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * showSignedInLayout and showLoadingLayout make exactly one of the three main panels visible.
     * fetchLocations switches between the signed-out and signed-in panels in the same way.
     */
    public static void showSignedInLayout(MainActivity activity) {
        activity.signedOutLayout.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.GONE);
        activity.signedInLayout.setVisibility(View.VISIBLE);
    }

    public static void showLoadingLayout(MainActivity activity) {
        activity.signedOutLayout.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.signedInLayout.setVisibility(View.GONE);
    }

    /**
     * In fake mode the tunnel service is only started. The connecting state is shown, and
     * FakeVpnTask runs 2.5 s later. Otherwise connectVpn runs, but only when a user is stored.
     */
    public static void startConnection(MainActivity activity) {
        if (activity.userStore.prefs.getBoolean("KEY_FAKE_MODE", false)) {
            Intent intent = new Intent(activity, CharonVpnService.class);
            intent.putExtra("KEY_START_ONLY", true);
            activity.startService(intent);
            activity.showConnectingState();
            activity.handler.postDelayed(new FakeVpnTask(activity), 2500L);
        } else if (activity.userStore.getUser() != null) {
            activity.connectVpn();
        }
    }

    public static void stopConnection(MainActivity activity) {
        // The interstitial is shown before the disconnect is requested. interstitialAd is assumed
        // non-null because onCreate always creates it.
        if (activity.interstitialAd.loaded) {
            activity.showInterstitialAd();
        }
        if (activity.vpnService != null) {
            activity.vpnService.disconnect();
        }
    }

    /**
     * A progress dialog is shown before the request. The device and sign-in credentials are sent
     * with purchaseList, and RecoverPaymentCallback receives the original list.
     */
    public static void recoverPayment(MainActivity activity, List list, String purchaseList) {
        activity.showProgress();
        UserVo user = activity.userStore.getUser();
        ApiRequest request = new ApiRequest();
        request.baseUrl = activity.userStore.getServerUrl();
        request.path = "/api/payment/applyRecoverPayment.json";
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        request.addParam("signInUsername", user.getSignInUsername());
        request.addParam("signInPassword", user.getSignInPassword());
        request.addParam("purchaseList", purchaseList);
        ApiClient.execute(request, new RecoverPaymentCallback(activity, list));
    }

    /**
     * Request code 112 marks an upgrade flow and 111 a plain sign-in. onActivityResult maps them
     * back to the upgrade flag it passes to handleSignInResult. startGoogleSignIn does the same as
     * an instance method.
     */
    public static void launchGoogleSignIn(MainActivity activity, boolean upgrade) {
        activity.showProgress();
        activity.startActivityForResult(activity.googleSignInClient.getSignInIntent(), upgrade ? 112 : 111);
    }

    /**
     * The sign-out result is delivered to SignOutCompleteListener, which is bound to this activity
     * as its lifecycle owner.
     */
    public static void signOut(MainActivity activity) {
        activity.googleSignInClient.signOut().addOnCompleteListener(activity, new SignOutCompleteListener(activity));
    }

    public static void queryPurchases(MainActivity activity) {
        if (activity.purchaseHelper != null) {
            activity.showProgress();
            PurchaseHelper helper = activity.purchaseHelper;
            b.a.a.a.k client = helper.billingClient;
            PurchaseQueryCallback callback = new PurchaseQueryCallback(helper);
            // When client.a() returns false, the callback is called directly with -1 and null.
            // Otherwise a request object built with the "inapp" type and the same callback is
            // handed to the client.
            if (!client.a()) {
                callback.a(-1, null);
            } else {
                client.a(new b.a.a.a.f(client, "inapp", callback));
            }
        }
    }

    /**
     * Both pending startup tasks are removed so neither can fire after the splash has been
     * dismissed.
     */
    public static void finishSplash(MainActivity activity) {
        ActionBar ab = activity.getActionBar();
        if (ab != null) {
            ab.show();
        }
        activity.splashView.setVisibility(View.GONE);
        activity.mDrawerLayout.setVisibility(View.VISIBLE);
        activity.handler.removeCallbacks(activity.hideLoadingTask);
        activity.handler.removeCallbacks(activity.checkingTask);
        // Only account type 1 goes straight to the main view. Types 0 and 2 see the retry view on
        // the first call. firstRunHandled then sends the next call to the main view, for example
        // after the reload button runs the checks again.
        if (activity.userStore.getUser().getAccountType() == 1 || activity.firstRunHandled) {
            activity.showMainView();
        } else {
            activity.checkingView.setVisibility(View.GONE);
            activity.retryView.setVisibility(View.VISIBLE);
            activity.mainView.setVisibility(View.GONE);
            activity.firstRunHandled = true;
            activity.retryButton.setOnClickListener(new ReloadClickListener(activity));
        }
    }

    /**
     * Both runnables use the same 50 ms delay, so InterstitialRunnable runs first.
     * checkingStartTime is stamped before checkingTask is posted because that task reads it through
     * getCheckingStartTime.
     */
    public final void showCheckingView() {
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.show();
        }
        splashView.setVisibility(View.GONE);
        mDrawerLayout.setVisibility(View.VISIBLE);
        // Removing the splash task keeps it from firing after the checking view has already
        // replaced the splash.
        handler.removeCallbacks(hideLoadingTask);
        checkingView.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
        handler.postDelayed(new InterstitialRunnable(this), 50L);
        checkingStartTime = Calendar.getInstance().getTimeInMillis();
        handler.postDelayed(checkingTask, 50L);
    }

    /**
     * The selected location is captured once and passed to ConnectVpnTask, so a later change to
     * the location list cannot affect this connection attempt.
     */
    public final void connectVpn() {
        selectedLocation = getSelectedLocation();
        if (selectedLocation != null) {
            Intent intent;
            try {
                // VpnService.prepare returns an intent when the user must still grant VPN consent,
                // and null once consent has been given. Some devices throw from it, and that case
                // is reported as unsupported.
                intent = VpnService.prepare(this);
            } catch (Exception e) {
                Toast.makeText(this, R.string.vpn_not_supported, Toast.LENGTH_LONG).show();
                return;
            }
            // After consent, onActivityResult calls connectVpn again with code 103. On that second
            // pass prepare returns null and the connection goes ahead.
            if (intent != null) {
                try {
                    startActivityForResult(intent, 103);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.vpn_not_supported, Toast.LENGTH_LONG).show();
                }
            } else {
                if (interstitialAd.loaded) {
                    showInterstitialAd();
                }
                showConnectingState();
                // The connecting state is drawn first, and the actual connect is posted to the
                // handler so the UI updates before the task runs.
                handler.post(new ConnectVpnTask(this, selectedLocation));
            }
            return;
        }
        Toast.makeText(this, R.string.no_location, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls checkUpdate, which also sets the about badge in the menu. When an update exists, the
     * title gets a colour span and a bold span.
     */
    public final void updateTitle() {
        boolean hasUpdate = checkUpdate();
        ActionBar ab = getActionBar();
        if (ab != null) {
            CharSequence title;
            if (!hasUpdate) {
                title = getString(R.string.app_name);
            } else {
                ab.setTitle(getString(R.string.app_name));
                SpannableString spannable = new SpannableString(getString(R.string.app_name));
                title = spannable;
                // Both spans cover the whole title.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_update)), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            ab.setTitle(title);
        }
    }

    public final void showUpgradeDialog() {
        if (upgradeDialogShown) {
            return;
        }
        // The dialog shows only when checkUpdate finds a newer version. A forced update makes it
        // non-cancellable, so the user must pick a button.
        if (checkUpdate()) {
            if (upgradeDialog != null) {
                upgradeDialog.dismiss();
                upgradeDialog = null;
            }
            UpdateInfo info = userStore.getUpdateInfo();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.new_version) + " " + info.versionName).setMessage(info.message);
            builder.setPositiveButton(R.string.update_now, new UpgradeClickListener(this, info));
            builder.setNegativeButton(R.string.cancel, new UpgradeCancelClickListener(this));
            if (info.forced) {
                builder.setCancelable(false);
            }
            upgradeDialog = builder.show();
            upgradeDialogShown = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // When no custom up indicator has been set, the theme's indicator is reloaded for the new
        // configuration before the toggle syncs its state.
        if (!mDrawerToggle.hasCustomUpIndicator) {
            mDrawerToggle.useThemeUpIndicator();
        }
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The location action shows a menu icon for the selected location's country. It uses an
        // empty country when no location is selected or none matches.
        MenuItem item = menu.findItem(R.id.action_location);
        if (item != null) {
            String current = getSelectedLocation();
            String country = "";
            if (current != null) {
                // Every element is checked and there is no break, so when several ids match, the
                // last one decides the country.
                for (LocationItem location : (List<LocationItem>) locations) {
                    if (location.id.equals(current)) {
                        country = location.country;
                    }
                }
            }
            item.setIcon(IconUtil.getMenuIcon(country));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ads and every tracked dialog are released before super.onDestroy. The state listener is
     * unregistered and the service unbound only once vpnService has been set, using the application
     * context the service was bound with.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeAdLoader != null) {
            for (UnifiedNativeAdView adView : nativeAdLoader.adViews) {
                adView.destroy();
            }
            nativeAdLoader.adViews.clear();
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        if (ratingDialog != null) {
            ratingDialog.dismiss();
            ratingDialog = null;
        }
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }
        if (huaweiDialog != null) {
            huaweiDialog.dismiss();
            huaweiDialog = null;
        }
        if (batteryDialog != null) {
            batteryDialog.dismiss();
            batteryDialog = null;
        }
        hideProgress();
        // The dialogs are dismissed before super.onDestroy so none stays attached to a window that
        // is being torn down.
        super.onDestroy();
        // vpnService stays null if the binding never completed. In that case nothing was
        // registered, and the unbind is skipped too.
        if (vpnService != null) {
            vpnService.unregisterListener(vpnStateListener);
            getApplicationContext().unbindService(vpnConnection);
        }
        activityDestroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the countdown is stopped on pause. onResume calls fetchLocations, which calls
        // updateUser, which restarts the countdown for paid accounts.
        handler.removeCallbacks(countdownTask);
    }

    // flags the menu adapter when a newer version is available:
    public final boolean checkUpdate() {
        // Compares the installed versionCode with the one in the stored update info. For example,
        // installed 40 against stored 41 sets the badge and returns true.
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            UpdateInfo info = userStore.getUpdateInfo();
            if (info != null && info.versionCode > versionCode) {
                menuAdapter.aboutBadge = true;
                menuAdapter.notifyDataSetChanged();
                return true;
            }
            menuAdapter.aboutBadge = false;
            menuAdapter.notifyDataSetChanged();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void loadInterstitialAd() {
        // A manager that is still loading or already has an ad is kept. Otherwise a new one
        // replaces it, even when no load follows.
        if (interstitialAd != null && (interstitialAd.isLoading || interstitialAd.loaded)) {
            return;
        }
        UserVo user = userStore.getUser();
        interstitialAd = new InterstitialAdManager(this);
        // KEY_FULL_AD defaults to true. Only free accounts, type 0, load interstitials.
        if (userStore.prefs.getBoolean("KEY_FULL_AD", true) && user.getAccountType() == 0) {
            interstitialAd.loadInterstitial();
        }
    }

    public final void showConnectingState() {
        statusText.setText(R.string.connecting);
        statusText.setTextColor(errorColor);
        connectButton.showConnecting();
        startButtonAnimation();
        // Clearing the listener keeps a second tap from starting another connection while one is
        // in progress.
        connectButton.setOnClickListener(null);
    }

    public final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.loaded && userStore.getUser().getAccountType() == 0) {
            // The display time is recorded just before the ad opens. onStart uses it to skip the
            // checking view within 120 s of an ad.
            adShownTime = Calendar.getInstance().getTimeInMillis();
            interstitialAd.show();
        }
    }

    public final void updateLocationView() {
        if (getSelectedLocation() != null) {
            // The displayed entry is matched by the stored location name, not by id. If no name
            // matches, the current text and flag are left as they are.
            String name = userStore.prefs.getString("KEY_CURRENT_LOCATION_NAME", null);
            for (Object item : locations) {
                LocationItem location = (LocationItem) item;
                String locationName = location.name;
                if (locationName.equals(name)) {
                    locationNameText.setText(locationName);
                    statusIcon.setImageDrawable(IconUtil.getFlag(location.country));
                    return;
                }
            }
        }
    }

    public static void upgradeOrSignIn(MainActivity activity, boolean upgrade) {
        // Signed-in users go to ProductActivity with code 106, and a RESULT_OK from it reloads
        // locations. Others go through Google sign-in first, carrying the upgrade flag.
        if (activity.userStore.getUser().isSignedIn()) {
            activity.startActivityForResult(new Intent(activity, ProductActivity.class), 106);
        } else {
            activity.startGoogleSignIn(upgrade);
        }
    }

    public final void loadTimings(UserVo user) {
        int splash;
        if (user.getAccountType() == 0) {
            splash = userStore.prefs.getInt("KEY_SPLASH_TIME", 3500);
            // Stored values of zero or below fall back to the defaults. A free user with a stored
            // 0 gets a 3500 ms splash and a 2000 ms check.
            if (splash <= 0) {
                splash = 3500;
            }
        } else {
            // Account types other than 0 use fixed short timings and ignore the stored values.
            splash = 1500;
        }
        splashTime = splash;
        int checking;
        if (user.getAccountType() == 0) {
            checking = userStore.prefs.getInt("KEY_CHECKING_TIME", 2000);
            if (checking <= 0) {
                checking = 2000;
            }
        } else {
            checking = 10;
        }
        checkingTime = checking;
    }

    // the stored location if it is still offered, otherwise the first one:
    public final String getSelectedLocation() {
        String current = userStore.getCurrentLocation();
        // The probe carries only an id. Whether contains finds the stored entry depends on how
        // LocationItem defines equals.
        LocationItem probe = new LocationItem();
        probe.id = current;
        if (locations.contains(probe)) {
            return current;
        }
        // When the stored location is no longer offered, the first entry in the list is used. An
        // empty list gives null, which connectVpn reports as no location.
        if (locations.size() > 0) {
            return ((LocationItem) locations.get(0)).id;
        }
        return null;
    }

    public final void updateUserPanel(UserVo user) {
        if (user != null && user.isSignedIn()) {
            signInPrompt.setVisibility(View.GONE);
            userInfoPanel.setVisibility(View.VISIBLE);
            String photo = userStore.prefs.getString("KEY_USER_PHOTO", null);
            // A stored photo URL is loaded with Glide. When there is none, the header image is
            // left as it was.
            if (!TextUtils.isEmpty(photo) && userPhotoView != null) {
                Glide.with(this).load(photo).into(userPhotoView);
            }
            // Account type 0 shows as account_free with no expiry, 2 as account_vip_plus, and any
            // other value as account_vip with the expiry text.
            if (user.getAccountType() == 0) {
                userNameText.setText(user.getDisplayName());
                userStatusText.setText(R.string.account_free);
                userExpiryText.setVisibility(View.GONE);
            } else {
                if (user.getAccountType() == 2) {
                    userNameText.setText(user.getDisplayName());
                    userStatusText.setText(R.string.account_vip_plus);
                } else {
                    userNameText.setText(user.getDisplayName());
                    userStatusText.setText(R.string.account_vip);
                }
                userExpiryText.setVisibility(View.VISIBLE);
                userExpiryText.setText(user.getExpiryText());
            }
        } else {
            signInPrompt.setVisibility(View.VISIBLE);
            userInfoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * No progress dialog is shown here. The token, product id and order id are taken from
     * purchase.b(), c() and a(), and GooglePaymentCallback receives the purchase.
     */
    public static void applyGooglePayment(MainActivity activity, n purchase) {
        UserVo user = activity.userStore.getUser();
        ApiRequest request = new ApiRequest();
        request.baseUrl = activity.userStore.getServerUrl();
        request.path = "/api/payment/applyGooglePayment.json";
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        request.addParam("signInUsername", user.getSignInUsername());
        request.addParam("signInPassword", user.getSignInPassword());
        request.addParam("token", purchase.b());
        request.addParam("productId", purchase.c());
        request.addParam("orderId", purchase.a());
        ApiClient.execute(request, new GooglePaymentCallback(activity, purchase));
    }

    public final void fetchLocations(boolean showSignedOut) {
        // The user is read through UserStore.getInstance rather than the field, and read again
        // below before the request is built.
        UserVo user = UserStore.getInstance(this).getUser();
        if (user != null) {
            updateUser(user);
            // A true flag shows the signed-out panel. onResume and onCreate pass true when no
            // current location is stored.
            if (showSignedOut) {
                signedOutLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                signedInLayout.setVisibility(View.GONE);
            } else {
                signedOutLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                signedInLayout.setVisibility(View.VISIBLE);
            }
            UserVo current = userStore.getUser();
            if (current != null) {
                ApiRequest request = new ApiRequest();
                request.baseUrl = userStore.getServerUrl();
                request.path = "/api/location.json";
                request.addParam("username", current.getUsername());
                request.addParam("password", current.getPassword());
                request.addParam("signInUsername", current.getSignInUsername());
                request.addParam("signInPassword", current.getSignInPassword());
                // The login type is an int, so it is turned into a string by concatenation with an
                // empty string.
                request.addParam("loginType", "" + current.getLoginType());
                request.addParam("platform", "a");
                request.addParam("channel", DeviceUtil.getChannel(this));
                request.addParam("alias", DeviceUtil.getAlias(this));
                request.addParam("appVersionCode", String.valueOf(AppUtil.getVersionCode(this)));
                request.addParam("sign", DeviceUtil.getSign(this));
                request.addParam("localGeo", DeviceUtil.getLocalGeo(this));
                // LocationsCallback is given the same flag, so it can choose the panel once the
                // new list arrives.
                ApiClient.execute(request, new LocationsCallback(this, showSignedOut));
            }
        }
    }

    public final void signInWithGoogle(GoogleSignInAccount account, boolean upgrade) {
        UserVo user = userStore.getUser();
        // Without a stored user, nothing is sent and no progress dialog appears.
        if (user == null) {
            return;
        }
        showProgress();
        ApiRequest request = new ApiRequest();
        request.baseUrl = userStore.getServerUrl();
        request.path = "/api/googleSignIn.json";
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        // The ID token is present only because the sign-in options in onCreate ask for it with the
        // client id.
        request.addParam("idToken", account.getIdToken());
        request.addParam("platform", "a");
        request.addParam("channel", DeviceUtil.getChannel(this));
        request.addParam("alias", DeviceUtil.getAlias(this));
        request.addParam("appVersionCode", String.valueOf(AppUtil.getVersionCode(this)));
        ApiClient.execute(request, new GoogleSignInCallback(this, upgrade));
    }

    public final void handleSignInResult(Task<GoogleSignInAccount> task, boolean upgrade) {
        try {
            // This hides the progress dialog shown when sign-in was launched. signInWithGoogle
            // then shows a new one for the server request.
            hideProgress();
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                signInWithGoogle(account, upgrade);
                // The photo URL is saved after the server request has been started, so
                // updateUserPanel finds it when the callback refreshes the panel.
                if (account.getPhotoUrl() != null) {
                    String photo = account.getPhotoUrl().toString();
                    SharedPreferences.Editor editor = userStore.prefs.edit();
                    editor.putString("KEY_USER_PHOTO", photo);
                    editor.commit();
                }
            } else {
                updateUserPanel(userStore.getUser());
            }
        } catch (ApiException e) {
            // Failed sign-in, including cancellation, leaves the stored user unchanged and redraws
            // the panel from it.
            Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
            updateUserPanel(userStore.getUser());
        }
    }

    // keeps the known location objects, updated with the new values:
    public final void mergeLocations(List list) {
        // Keeps the objects that are already known, so references other classes hold see the new
        // values. The order follows the incoming list, and entries missing from it are dropped.
        // For example, [A, B] merged with [B', C] gives [B updated from B', C].
        List merged = new ArrayList<>();
        for (LocationItem item : (List<LocationItem>) list) {
            int index = locations.indexOf(item);
            LocationItem existing;
            if (index != -1) {
                existing = (LocationItem) locations.get(index);
            } else {
                existing = null;
            }
            if (existing != null) {
                existing.id = item.id;
                existing.country = item.country;
                existing.name = item.name;
                existing.detail = item.detail;
                existing.extra = item.extra;
                merged.add(existing);
                continue;
            }
            merged.add(item);
        }
        // The list object is kept and its contents replaced, and the result is stored through
        // saveLocations.
        locations.clear();
        locations.addAll(merged);
        userStore.saveLocations(locations);
    }

    public final void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Timings, the drawer panel and the main status text are all refreshed from the same user
     * object.
     */
    public final void updateUser(UserVo user) {
        loadTimings(user);
        updateUserPanel(user);
        // Free accounts show the purchase hint and have no countdown. Any pending countdown is
        // removed.
        if (user.getAccountType() == 0) {
            signInStatusText.setText(R.string.account_free);
            signInHintText.setText(R.string.vip_required_help);
            handler.removeCallbacks(countdownTask);
        } else {
            if (user.getAccountType() == 2) {
                signInStatusText.setText(R.string.account_vip_plus);
            } else {
                signInStatusText.setText(R.string.account_vip);
            }
            // The VIP time is passed as the remaining time that CountdownRunnable counts down
            // from.
            startCountdown(user.getVipTime());
        }
    }

    /**
     * The static helpers from here on let listener, runnable and callback classes call
     * private-feeling behaviour or read fields through one parameter.
     */
    public static void refreshTitle(MainActivity activity) {
        activity.updateTitle();
    }

    public static void promptUpgrade(MainActivity activity) {
        activity.showUpgradeDialog();
    }

    public static TextView getLocationLabel(MainActivity activity) {
        return activity.locationLabel;
    }

    public static View getLocationRow(MainActivity activity) {
        return activity.locationRow;
    }

    public static void runFakeMode(MainActivity activity) {
        activity.startFakeMode();
    }

    public static void rateInStore(MainActivity activity) {
        activity.openStore();
    }

    public static AlertDialog getHuaweiDialog(MainActivity activity) {
        return activity.huaweiDialog;
    }

    public static UserStore getUserStore(MainActivity activity) {
        return activity.userStore;
    }

    public static PurchaseHelper getPurchaseHelper(MainActivity activity) {
        return activity.purchaseHelper;
    }

    public static void dismissProgress(MainActivity activity) {
        activity.hideProgress();
    }

    public static VpnStateService getVpnService(MainActivity activity) {
        return activity.vpnService;
    }

    /**
     * Returns the value it stores. The same call both sets and clears the bound service reference.
     */
    public static VpnStateService setVpnService(MainActivity activity, VpnStateService service) {
        activity.vpnService = service;
        return service;
    }

    public static void toast(MainActivity activity, int resId) {
        activity.showToast(resId);
    }

    public static void openSettings(MainActivity activity, Intent intent) {
        activity.startSettings(intent);
    }

    public static void refreshUserPanel(MainActivity activity, UserVo user) {
        activity.updateUserPanel(user);
    }

    public static void browse(MainActivity activity, String url) {
        activity.openUrl(url);
    }

    public static void applyLocations(MainActivity activity, List list) {
        activity.mergeLocations(list);
    }

    public static void reloadLocations(MainActivity activity, boolean showSignedOut) {
        activity.fetchLocations(showSignedOut);
    }

    public static VpnStateService.VpnStateListener getVpnStateListener(MainActivity activity) {
        return activity.vpnStateListener;
    }

    public static InterstitialAdManager getInterstitialAd(MainActivity activity) {
        return activity.interstitialAd;
    }

    public static void presentInterstitialAd(MainActivity activity) {
        activity.showInterstitialAd();
    }

    public static void beginChecking(MainActivity activity) {
        activity.showCheckingView();
    }

    public static Handler getHandler(MainActivity activity) {
        return activity.handler;
    }

    public static void refreshVpnState(MainActivity activity) {
        activity.updateVpnState();
    }

    /**
     * The splash and checking helpers below expose the start stamps and durations that the timing
     * runnables compare.
     */
    public static long getSplashStartTime(MainActivity activity) {
        return activity.startTime;
    }

    public static int getSplashTime(MainActivity activity) {
        return activity.splashTime;
    }

    public static Runnable getSplashTask(MainActivity activity) {
        return activity.hideLoadingTask;
    }

    public static void prepareInterstitialAd(MainActivity activity) {
        activity.loadInterstitialAd();
    }

    public static long getCheckingStartTime(MainActivity activity) {
        return activity.checkingStartTime;
    }

    public static int getCheckingTime(MainActivity activity) {
        return activity.checkingTime;
    }

    public static Runnable getCheckingTask(MainActivity activity) {
        return activity.checkingTask;
    }

    public static void revealMainView(MainActivity activity) {
        activity.showMainView();
    }

    public static AlertDialog getBatteryDialog(MainActivity activity) {
        return activity.batteryDialog;
    }

    public static Activity asActivity(MainActivity activity) {
        return activity;
    }

    public static MenuAdapter getMenuAdapter(MainActivity activity) {
        return activity.menuAdapter;
    }

    public static long getRemainingTime(MainActivity activity) {
        return activity.remainingTime;
    }

    public static long getCountdownStart(MainActivity activity) {
        return activity.countdownStart;
    }

    public static TextView getSignInHintText(MainActivity activity) {
        return activity.signInHintText;
    }

    public static List getLocations(MainActivity activity) {
        return activity.locations;
    }

    public static void refreshLocationView(MainActivity activity) {
        activity.updateLocationView();
    }

    /**
     * Clears the flag together with the animation so the next startButtonAnimation can start a new
     * spin.
     */
    public final void stopButtonAnimation() {
        animating = false;
        connectButton.clearAnimation();
    }

    public final void startCountdown(long remaining) {
        this.remainingTime = remaining;
        countdownStart = TimeUtil.currentTime();
        // Removing before posting keeps at most one countdown instance queued, however often
        // updateUser runs.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }

    public final void startGoogleSignIn(boolean upgrade) {
        showProgress();
        startActivityForResult(googleSignInClient.getSignInIntent(), upgrade ? 112 : 111);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added to the caller's intent itself. Any launch failure ends in a
     * toast.
     */
    public final void startSettings(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.open_settings_failed, Toast.LENGTH_LONG).show();
        }
    }

    public final void showMainView() {
        // The top banner container is hidden whenever the main view is shown.
        topAdContainer.setVisibility(View.GONE);
        checkingView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
    }

    public final Activity getActivity() {
        return this;
    }

    /**
     * Tries the store app URI first. If no app handles it, it falls back to the web listing, and
     * it ends in a toast only when neither can be opened.
     */
    public final void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(getApplicationContext(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 103 is the VPN consent request from connectVpn. Only RESULT_OK retries the
        // connection. A refusal leaves the state as it was.
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                connectVpn();
            }
        } else if (requestCode == 104) {
            updateTitle();
        } else if (requestCode == 108) {
            Toast.makeText(this, R.string.operation_done, Toast.LENGTH_SHORT).show();
        } else if (requestCode == 105) {
            updateTitle();
            fetchLocations(true);
        } else if (requestCode == 106) {
            if (resultCode == RESULT_OK) {
                fetchLocations(true);
            }
        } else if (requestCode == 107) {
            // A RESULT_OK here restarts this activity with CLEAR_TOP and finishes the current
            // instance, so onCreate runs again from the start.
            if (resultCode == RESULT_OK) {
                Intent restart = new Intent(this, MainActivity.class);
                restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(restart);
                finish();
            }
        } else if (requestCode == 109) {
            // Code 109 returns from LocationActivity. Invalidating the menu makes
            // onCreateOptionsMenu redraw the location icon.
            invalidateOptionsMenu();
        } else if (requestCode == 111) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent), false);
        } else if (requestCode == 112) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent), true);
        }
    }

    /**
     * An open drawer is closed first, so Back leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon before any other menu handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_location) {
            if (vpnService != null) {
                // The location picker opens only while the tunnel is DISABLED. If the service is
                // not bound yet, the tap does nothing.
                if (vpnService.getState() == VpnStateService.State.DISABLED) {
                    startActivityForResult(new Intent(this, LocationActivity.class), 109);
                } else {
                    Toast.makeText(this, R.string.disconnect_first, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing current location shows the signed-out panel while the request runs.
        fetchLocations(userStore.getCurrentLocation() == null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a return to the activity, the checking view runs again if more than 120 s have passed
        // since the last interstitial. A return 90 s after an ad skips it, and one 150 s after
        // runs it.
        if (!firstStart && Calendar.getInstance().getTimeInMillis() - adShownTime > 120000L) {
            loadInterstitialAd();
            showCheckingView();
        }
        // The state listener is registered only once the service is bound. onDestroy unregisters
        // it under the same condition.
        if (vpnService != null) {
            vpnService.registerListener(vpnStateListener);
            updateVpnState();
        }
        updateLocationView();
        // Cleared last, so the ad check above skips only the first onStart after creation.
        firstStart = false;
    }

    /**
     * The dialog is only dismissed, not cleared, and showProgress replaces it the next time it is
     * needed.
     */
    public final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void startFakeMode() {
        Intent intent = new Intent(this, CharonVpnService.class);
        intent.putExtra("KEY_FAKE_MODE", true);
        startService(intent);
    }

    /**
     * Any dialog still showing is closed first so only one progress dialog exists at a time. After
     * destruction no new one is created. The dialog is indeterminate and cannot be cancelled.
     */
    public final void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (activityDestroyed) {
            return;
        }
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.please_wait), true, false);
    }

    /**
     * A rotation already running is left alone, so repeated CONNECTING or DISCONNECTING updates do
     * not restart the animation.
     */
    public final void startButtonAnimation() {
        if (!animating) {
            animating = true;
            connectButton.startAnimation(rotateAnimation);
        }
    }
}
