/*
 * Main store screen: hosts StoreFragment inside a navigation drawer, sets up the start-page ad
 * helper chosen by AppConfig.launchMode, and opens PrivacyActivity on top whenever privacy has not
 * been accepted. A ChooseWallpaperEvent from the store saves the chosen path into the preference
 * that matches AppConfig.wallpaperType. On first launch, an exit "diversion" item is fetched in
 * the background and preloaded. onBackPressed then shows it once before the activity finishes. The
 * loading layout is hidden either by a message with what 1 on the handler given to the ad helper,
 * or by an 8 s timeout posted in onResume.
 */
package com.garleria.lwp.commonlib.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garleria.applivelib.LiveServiceKeeper;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.LockerPrefs;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.dreamutils.StatsUtils;
import com.garleria.dreamutils.StatusBarUtils;
import com.garleria.dreamutils.base.BaseActivity;
import com.garleria.dreamutils.event.ChooseWallpaperEvent;
import com.garleria.dreamutils.event.WallpaperUpdateEvent;
import com.garleria.lwp.commonlib.AdMobHelper;
import com.garleria.lwp.commonlib.FacebookAdHelper;
import com.garleria.lwp.commonlib.LwpHeartService;
import com.garleria.lwp.commonlib.R;
import com.garleria.lwp.commonlib.commentguide.RatingPrompter;
import com.garleria.lwp.commonlib.dialog.DiversionDialog;
import com.garleria.lwp.commonlib.util.WallpaperHelper;
import com.garleria.widget.mul_store.activity.ApplySuccessActivityForAd;
import com.garleria.widget.mul_store.data.HttpHelper;
import com.garleria.widget.mul_store.data.network.WallpaperApiProvider;
import com.garleria.widget.mul_store.data.network.WallpaperBean;
import com.garleria.widget.mul_store.data.remote.RemoteDataManager;
import com.garleria.widget.mul_store.fragment.StoreFragment;
import com.garleria.widget.mul_store.lwp.LwpFragment;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LwpStoreActivity extends BaseActivity
    implements View.OnClickListener, LwpFragment.OnContentChangeListener {

  /**
   * Holds this activity. It is used as the Context for stats logging and for Glide in the
   * diversion callback.
   */
  private Context context;
  private Toolbar toolbar;
  private DrawerLayout drawerLayout;
  private NavigationView navigationView;
  private View headerView;
  private ImageView skinIcon;
  private TextView skinName;
  private LinearLayout loadingLayout;
  private TextView titleView;
  private AdMobHelper adMobHelper;
  private FacebookAdHelper facebookAdHelper;
  /**
   * Set in onDestroy. The permission request and InstallReceiver check it so that they do nothing
   * once the activity is gone.
   */
  private boolean destroyed;
  private LwpPrefs lwpPrefs;
  /**
   * Created once, then reused. It is nulled on unregister so that finish followed by onDestroy
   * unregisters only once.
   */
  private InstallReceiver installReceiver;
  private StoreFragment storeFragment;
  private LockerPrefs lockerPrefs;
  private long startTime;
  private long resumeTime;
  /**
   * Base URL from the diversion response. It is stored here, but the preview URL is built directly
   * from the response.
   */
  private String baseUrl;
  /**
   * Limits the diversion dialog to one showing per activity instance. After it has been shown and
   * dismissed, the next back press finishes.
   */
  private boolean diversionShown;
  private WallpaperBean.ItemData diversionItem;
  private io.reactivex.disposables.Disposable diversionRequest;

  /**
   * Posted on every onResume. It hides the loading layout if nothing else has hidden it within
   * 8000 ms. hideLoading checks visibility, so a later run after the layout is already gone
   * changes nothing.
   */
  private Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      Log.d("LwpStore", "加载时间超过8s ");
      hideLoading();
    }
  };
  private final long timeout = 8000L;

  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        hideLoading();
        requestPermissions();
      }
      super.handleMessage(msg);
    }
  };
  DiversionDialog diversionDialog;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    // PrivacyActivity is started on top without finishing this activity, so the store keeps
    // initialising underneath while the user reads the terms.
    if (!LwpPrefs.getAcceptPrivacy(this)) {
      startActivity(new Intent(this, PrivacyActivity.class));
    }
    RemoteDataManager.init();
    // launchMode 0 selects the Facebook helper and 1 selects AdMob. Any other value leaves both
    // null, and every later helper call in this class is null-checked.
    if (AppConfig.launchMode == 0) {
      facebookAdHelper = new FacebookAdHelper(this, handler, AppConfig.facebookStartPageId, null, true);
    } else if (AppConfig.launchMode == 1) {
      adMobHelper = new AdMobHelper(this, handler, AppConfig.admobStartPageId, null, true);
    }
    setContentView(R.layout.activity_store_layout);
    // Registered here and unregistered in onDestroy. This pairing lets onEvent receive
    // ChooseWallpaperEvent while the activity exists.
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
    StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
    try {
      Thread.sleep(2000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // initViews must run before initAll. The handler and timeout both call hideLoading, and it
    // needs loadingLayout, although it tolerates null.
    initViews();
    initAll();
  }

  @Override protected void onStart() {
    super.onStart();
  }

  /**
   * The receiver registered here is unregistered in finish() or onDestroy(). Diversion data is
   * fetched here so it is ready before the first back press.
   */
  private void initAll() {
    lockerPrefs = new LockerPrefs(this);
    lockerPrefs.recordLockOpen();
    lwpPrefs = new LwpPrefs(this);
    startTime = System.currentTimeMillis();
    registerInstallReceiver();
    loadSettings();
    loadDiversionData();
    RemoteDataManager.prefetch();
  }

  private void loadSettings() {
    // Copies the saved video and water paths into AppConfig so that other code reading AppConfig
    // sees the last choice.
    AppConfig.currentVideo = LwpPrefs.getCurrentVideo(this);
    AppConfig.currentWater = LwpPrefs.getCurrentWater(this);
    Log.d("launch..VIDEO", AppConfig.currentVideo);
    Log.d("launch..WATER", AppConfig.currentWater);
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, LwpStoreActivity.class);
    context.startActivity(intent);
  }

  private void hideLoading() {
    // The null check covers a call that arrives before initViews has assigned the layout. The
    // visibility check makes repeated calls do nothing.
    if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
      loadingLayout.setVisibility(View.GONE);
    }
  }

  private void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setOnClickListener(this);
    navigationView = (NavigationView) findViewById(R.id.nav_view);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    headerView = navigationView.getHeaderView(0);
    headerView.findViewById(R.id.rating_layout).setOnClickListener(this);
    headerView.findViewById(R.id.share_layout).setOnClickListener(this);
    headerView.findViewById(R.id.feedback_layout).setOnClickListener(this);
    headerView.findViewById(R.id.privacy_layout).setOnClickListener(this);
    headerView.findViewById(R.id.service_layout).setOnClickListener(this);
    headerView.findViewById(R.id.contribution_layout).setOnClickListener(this);
    skinIcon = (ImageView) findViewById(R.id.skin_icon);
    skinName = (TextView) findViewById(R.id.skin_name);
    loadingLayout = (LinearLayout) findViewById(R.id.ll_open_loading_layout);
    titleView = (TextView) findViewById(R.id.tv_title);
    titleView.setText("Live Wallpaper");
    skinName.setText(getString(R.string.app_name_lwp));
    setSupportActionBar(toolbar);
    storeFragment = new StoreFragment();
    storeFragment.setListener(this);
    // The fragment is added, not replaced, on every onCreate. The listener is set so that
    // onContentChanged on this activity is called back.
    getSupportFragmentManager().beginTransaction().add(R.id.lwp_layout, storeFragment).commit();
    setupDrawer();
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.rating_layout) {
      StatsUtils.logEvent(context, "settings_comment");
      RatingPrompter.showRatingNow(this);
    } else if (id == R.id.share_layout) {
      StatsUtils.logEvent(context, "settings_share");
      // The shared text is info_share, then share_url, then this app's package name, joined with
      // no separator. The chooser lets the user pick the target app.
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_TEXT,
          getString(R.string.info_share) + getString(R.string.share_url) + context.getPackageName());
      intent.setType("text/plain");
      startActivity(
          Intent.createChooser(intent, getResources().getText(R.string.title_share)));
    } else if (id == R.id.feedback_layout) {
      StatsUtils.logEvent(context, "settings-feedback");
      sendEmail();
    } else if (id == R.id.privacy_layout) {
      // Type 2 makes InfoActivity load this as a web page. Type 1 on the next branch shows the
      // service terms string as plain text.
      InfoActivity.start(2, "https://policy.example/privacy/");
    } else if (id == R.id.service_layout) {
      InfoActivity.start(1, getResources().getString(R.string.service_lines_content));
    } else if (id == R.id.contribution_layout) {
      sendEmail();
    }
  }

  private void sendEmail() {
    // startActivity throws ActivityNotFoundException when no app handles mailto. The catch prints
    // the error and the tap does nothing further.
    try {
      String mailto = "mailto:" + getResources().getString(R.string.email);
      Uri uri = Uri.parse(mailto);
      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Keep-alive for LwpHeartService is scheduled on every finish. The receiver is unregistered here,
   * and in onDestroy when the activity is destroyed without finish.
   */
  @Override
  public void finish() {
    super.finish();
    LiveServiceKeeper keeper = new LiveServiceKeeper(this);
    keeper.keepAlive(this, LwpHeartService.class);
    unregisterInstallReceiver();
  }

  @Override protected void onResume() {
    super.onResume();
    // Only the helper matching launchMode is resumed. The same launchMode switch appears in
    // onPause, onDestroy, onBackPressed and onEvent.
    if (AppConfig.launchMode == 0) {
      if (facebookAdHelper != null) {
        facebookAdHelper.resume();
      }
    } else if (AppConfig.launchMode == 1) {
      if (adMobHelper != null) {
        adMobHelper.resume();
      }
    }
    resumeTime = System.currentTimeMillis();
    Log.d("onResume videoName", AppConfig.currentVideo);
    TextUtils.isEmpty(AppConfig.updateInfo);
    // A new timeout is posted on each resume and never removed, so returning from another screen
    // can also hide the loading layout after 8 s.
    handler.postDelayed(timeoutRunnable, timeout);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Ad helpers are stopped before the EventBus unregister, the receiver unregister and disposal
    // of any pending diversion request. The disposal keeps the subscriber from touching diversion
    // fields after destruction.
    if (AppConfig.launchMode == 0) {
      if (facebookAdHelper != null) {
        facebookAdHelper.stop();
      }
    } else if (AppConfig.launchMode == 1) {
      if (adMobHelper != null) {
        adMobHelper.stop();
      }
    }
    destroyed = true;
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    unregisterInstallReceiver();
    if (diversionRequest != null) {
      diversionRequest.dispose();
    }
  }

  private void setupDrawer() {
    // The toggle wires the toolbar's navigation icon to the drawer. syncState draws the indicator
    // for the current open or closed state.
    ActionBarDrawerToggle toggle =
        new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close) {
          @Override
          public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
          }
        };
    drawerLayout.setDrawerListener(toggle);
    toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.black));
    toggle.setDrawerIndicatorEnabled(true);
    toggle.syncState();
    // The arrow colour is set a second time after syncState, so the indicator ends up white_100
    // rather than black.
    toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white_100));
  }

  private void openApplySuccess() {
    Intent intent = new Intent(context, ApplySuccessActivityForAd.class);
    intent.putExtra("fromType", 1);
    // Request code 4 is handled in onActivityResult; "fromType" 1 is passed to the success screen.
    startActivityForResult(intent, 4);
  }

  @Override protected void onPause() {
    super.onPause();
    if (AppConfig.launchMode == 0) {
      if (facebookAdHelper != null) {
        facebookAdHelper.pause();
      }
    } else if (AppConfig.launchMode == 1) {
      if (adMobHelper != null) {
        adMobHelper.pause();
      }
    }
  }

  @Override public void onBackPressed() {
    // The ad helper is destroyed on every back press, before any branch is chosen. That includes
    // presses that only close the drawer or the dialog.
    if (AppConfig.launchMode == 0) {
      if (facebookAdHelper != null) {
        facebookAdHelper.destroy();
      }
    } else if (AppConfig.launchMode == 1) {
      if (adMobHelper != null) {
        adMobHelper.destroy();
      }
    }
    // Priority order: close an open drawer, then dismiss a visible diversion dialog, then show the
    // diversion dialog once if data arrived, and only then finish. With no diversion data, or
    // after one showing, back finishes directly.
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else if (isDiversionShowing()) {
      diversionDialog.dismiss();
    } else if (diversionItem != null && !diversionShown) {
      showDiversionDialog();
    } else {
      finish();
    }

  }

  private void registerInstallReceiver() {
    if (installReceiver == null) {
      installReceiver = new InstallReceiver();
    }
    // Only broadcasts with this exact action string reach InstallReceiver.
    IntentFilter intentFilter = new IntentFilter("bjf4_app_install");
    registerReceiver(installReceiver, intentFilter);
  }

  private void unregisterInstallReceiver() {
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
    // The catch keeps a second unregister path from crashing.
    try {
      if (installReceiver != null) {
        unregisterReceiver(installReceiver);
        installReceiver = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
  public void onEvent(ChooseWallpaperEvent event) {
    Log.d("LwpStoreActivity", "paperPath......" + event.paperPath);
    event.paperPath = WallpaperUtils.checkPaperPath(event.paperPath, event.engineTypeCode);
    WallpaperHelper.setWallpaperFromFragment(event.fragment, event.pkgName, event.engineTypeCode);
    StatsUtils.logEvent(context, "preview_livewallpaer");
    // "set_livewallpaer" is logged only when a live wallpaper is active right now, not only when
    // the one just chosen is active.
    if (WallpaperHelper.isWallpaperActive(this)) {
      StatsUtils.logEvent(context, "set_livewallpaer");
    }
    // AppConfig.wallpaperType selects which preference receives the path: 3 video (also reloaded), 4
    // parallax, 8 water, 9 chosen by productName, 11 app key. Other values store nothing.
    switch (AppConfig.wallpaperType) {
      case 3:
        LwpPrefs.setCurrentVideo(this, event.paperPath);
        WallpaperHelper.sendVideoAction(this);
        break;
      case 4:
        LwpPrefs.setCurrentParallax(this, event.paperPath);
        String path = event.paperPath + File.separator;
        // Example: paperPath "/w/p" gives "/w/p/3.png.webp", "/w/p/2.png.webp" and
        // "/w/p/1.png.webp" for the parallax layers 3, 2 and 1.
        com.garleria.lwp.commonlib.LwpConfig.layer3Path = path + "3.png.webp";
        com.garleria.lwp.commonlib.LwpConfig.layer2Path = path + "2.png.webp";
        com.garleria.lwp.commonlib.LwpConfig.layer1Path = path + "1.png.webp";
        break;
      case 8:
        LwpPrefs.setCurrentWater(this, event.paperPath);
        break;
      case 9:
        // A switch on a String throws NullPointerException when productName is null. Names not listed
        // store nothing.
        switch (AppConfig.productName) {
          case "bat":
            LwpPrefs.setCurrentBat(this, event.paperPath);
            break;
          case "battlefish":
          case "bubble":
            LwpPrefs.setCurrentBubble(this, event.paperPath);
            break;
          case "fallingstar":
            LwpPrefs.setCurrentMeteor(this, event.paperPath);
            break;
        }

        break;
      case 11:
        LwpPrefs.setAppKeyValue(this, event.paperPath);
        org.greenrobot.eventbus.EventBus.getDefault().post(new WallpaperUpdateEvent(false));
        break;
    }
    // After the path is stored, the helper for the current launchMode gets a chance to show its
    // select-wallpaper ad.
    if (AppConfig.launchMode == 0) {
      if (facebookAdHelper != null) {
        facebookAdHelper.showSelectWallpaperIfReady();
      }
    } else if (AppConfig.launchMode == 1) {
      if (adMobHelper != null) {
        adMobHelper.showSelectWallpaperIfReady();
      }
    }
  }

  /**
   * Required by LwpFragment.OnContentChangeListener; content changes need no action here.
   */
  @Override public void onContentChanged() {
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Code 3 is not started by this class. When it comes back, an active live wallpaper opens
      // the success screen and an inactive one calls onReturnFromSettings.
      case 3:
        if (WallpaperHelper.isWallpaperActive(context)) {
          openApplySuccess();
        } else {
          onReturnFromSettings();
        }
        break;
      case 4:
        onReturnFromSettings();
        break;
    }
  }

  private void onReturnFromSettings() {
  }

  private void requestPermissions() {
    // Nothing runs after onDestroy. Once AppConfig.storagePermissionGranted is true, later calls skip the toast
    // branch.
    if (!destroyed) {
      // The subscribe result is ignored, so the isGranted check below reads the state at call
      // time. On a first request it is usually still false, and the toast shows.
      RxPermissions rxPermissions = new RxPermissions(this);
      rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.CAMERA).subscribe();
      if (!AppConfig.storagePermissionGranted) {
        if (!rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
          Toast.makeText(this,
              getResources().getString(com.garleria.dreamstore.R.string.permissionToast),
              Toast.LENGTH_LONG).show();
        } else {
          AppConfig.storagePermissionGranted = true;
        }
      }
    }
  }

  private class InstallReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      // The extra destroyed and isFinishing checks keep a rating prompt off an activity that is
      // closing.
      if ("bjf4_app_install".equals(intent.getAction()) && !destroyed && !isFinishing()) {
        RatingPrompter.showRatingIfDue(LwpStoreActivity.this, "install");
      }
    }
  }

  @SuppressLint("CheckResult") private void loadDiversionData() {
    // Only the first launch fetches diversion data. On later launches diversionItem stays null,
    // and back finishes without a dialog.
    if (!AppConfig.isFirstLaunch) {
      return;
    }
    diversionRequest = WallpaperApiProvider.getWallpaperApi()
        .getDiversionExit(AppConfig.productName, HttpHelper.getCommonParams(this))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer<WallpaperBean>() {
          @Override public void accept(WallpaperBean wallpaperBean) throws Exception {
            if (wallpaperBean != null && wallpaperBean.datas != null) {
              int count = wallpaperBean.datas.size();
              if (count > 0) {
                // The saved index rotates the item shown across launches. Example: with 3 items
                // and saved index 2, item 2 is shown and 0 is saved; with saved index 5, the index
                // resets to 0 and 1 is saved.
                int index = LwpPrefs.getDiversionIndex(LwpStoreActivity.this);
                // the stored index may be past the end if the list got shorter
                if (index >= count) {
                  index = 0;
                }
                diversionItem = wallpaperBean.datas.get(index);
                int nextIndex = index + 1;
                if (nextIndex >= count) {
                  nextIndex = 0;
                }
                LwpPrefs.setDiversionIndex(LwpStoreActivity.this, nextIndex);
                baseUrl = wallpaperBean.baseurl;
                // The preview URL is baseurl followed by the item's resource name and ".png". It
                // overwrites the item's previewUrl so that DiversionDialog loads the same image.
                diversionItem.previewUrl =
                    wallpaperBean.baseurl + diversionItem.getResName() + ".png";
                Log.d("LwpStoreActivity",
                    "getDiversionData.......currentIndex : "
                        + index
                        + ", nextIndex : "
                        + nextIndex
                        + " url : "
                        + diversionItem.previewUrl);
                // Preloads the preview into Glide's source disk cache so that the dialog can show
                // it without waiting when back is pressed.
                Glide.with(context).load(diversionItem.previewUrl).skipMemoryCache(false)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).preload();
              }
            }
            Log.d("LwpStoreActivity", "getDiversionData.......success");
          }
        }, new io.reactivex.functions.Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            // A failed request leaves diversionItem null, so back simply finishes.
            Log.d("LwpStoreActivity",
                "getDiversionData.......fail " + (throwable != null ? throwable.getCause() : ""));
          }
        });
  }

  private boolean isDiversionShowing() {
   // Checking diversionItem first means no dialog can be showing when no data arrived.
   return diversionItem != null && diversionDialog != null && diversionDialog.isShowing();
  }

  private void showDiversionDialog() {
    // A new dialog is built each time it is shown. diversionShown is set so that onBackPressed
    // never shows it again in this activity.
    diversionDialog = new DiversionDialog(this, diversionItem);
    diversionDialog.show();
    diversionShown = true;
    Map<String, String> params = new HashMap<>(3);
    params.put("package_name", diversionItem.getRealPkg());
    StatsUtils.logEventWithParams(this, "show_diversion_exit_dialog", params);
  }
}
