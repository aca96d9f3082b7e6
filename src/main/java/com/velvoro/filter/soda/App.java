/*
 * Application subclass that sets up process-wide services when the process starts and hands them
 * out through static accessors. onCreate configures media handling, foreground monitoring,
 * location, rotation, update checking, filter data, thumbnails and the notification channel.
 * Foreground and background callbacks then resume and pause location updates and orientation
 * sensing. Settings, agreements, controllers, the update manager and the main-thread handler are
 * built on first request and shared through static fields. Accessors that touch resources go
 * through the instance stored in onCreate, so they must not run before it.
 */
package com.velvoro.filter.soda;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velvoro.filter.camera_common.media.data.MediaConfig;
import com.velvoro.filter.camera_common.media.data.MediaManager;
import com.velvoro.filter.camera_common.sensor.OrientationSensor;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.bitmap.PhotoSaver;
import com.velvoro.filter.soda.glide.ThumbnailCache;
import com.velvoro.filter.soda.model.FilterManager;
import com.velvoro.filter.soda.model.CameraSettings;
import com.velvoro.filter.soda.model.UserAgreements;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.navigation.NotificationChannelKind;
import com.velvoro.filter.soda.ui.common.RotationObserver;
import com.velvoro.filter.soda.ui.home.camera.CameraSettingsHolder;
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks;
import com.velvoro.filter.soda.update.AppUpdateManager;
import com.velvoro.filter.soda.util.LocationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;


/**
 * In DIALOG mode a crash brings up a dialog built from these title, text and icon resources. This
 * applies only when ACRA has been initialised in attachBaseContext.
 */
@ReportsCrashes(
        mailTo = "crashreports@app.example",
        mode = ReportingInteractionMode.DIALOG,
        resToastText = R.string.app_name,
        resDialogTitle = R.string.error_dialog_title,
        resDialogText = R.string.error_dialog_text,
        resDialogIcon = R.mipmap.ic_app_launcher)

public class App extends Application implements AppForegroundMonitor.Listener {
  private static final String TAG = App.class.getSimpleName();

  /**
   * Assigned at the start of onCreate. getAppContext, getMainHandler and the resource getters
   * dereference it, so calling them earlier throws a NullPointerException.
   */
  private static App instance;

  /**
   * These shared objects live for the whole process. Most are created on first access by their
   * getter; locationHelper and rotationObserver are set only by the init methods that onCreate
   * calls.
   */
  private static CameraSettings cameraSettings;
  private static UserAgreements userAgreements;
  private static CameraSettingsHolder cameraController;
  private static PhotoEditCallbacks photoController;
  private static LocationHelper locationHelper;
  private static AppUpdateManager appUpdateManager;
  private static RotationObserver rotationObserver;
  private static Handler mainHandler;

  /**
   * Holds the package version already cut to one character after its last dot, so later calls skip
   * the PackageManager lookup.
   */
  private static String versionName;

  @Override
  public void onCreate() {
    super.onCreate();

    instance = this;


    // Media handling is set to images only with cropping turned off.
    initMediaManager();
    // onForeground calls resumeCamera, which uses locationHelper and rotationObserver. Both must be
    // assigned before the first foreground callback reaches it.
    initAppForegroundMonitor();
    initLocationHelper();
    initRotationObserver();
    initAppUpdateManager();

    initAppFilterManager();
    // Calling this also builds the repository's home FilterManager. Every filter JSON asset is
    // read here on the main thread during startup, and the shared template is fixed to the home
    // one.
    initLoadFilterThumbnail();
    initAppNotificationChannel();
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);

    if (com.velvoro.filter.soda.AppConfig.CRASH_REPORTING) {
      ACRA.init(this);
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();

    MediaManager.release();
    PhotoSaver.shutdown();
    RotationObserver.destroyListener();
    // Going through the getter means the settings are loaded from preferences first if nothing had
    // requested them yet, so a value is always saved.
    getCameraSettings().save();
  }

  /**
   * Missing preference keys fall back to false, and to 0 for the last notice check date. The
   * object is built once and then reused, so later preference edits are not picked up.
   */
  public static CameraSettings getCameraSettings() {
    if (cameraSettings == null) {
      SharedPreferences preferences = CameraSettings.Companion.getPreferences();
      cameraSettings = new CameraSettings(
              preferences.getBoolean("position", false),
              preferences.getBoolean("watermark_15", false),
              preferences.getBoolean("silentTakePicture", false),
              preferences.getLong("lastNoticeCheckDate", 0L));
    }

    return cameraSettings;
  }

  /**
   * Every agreement and coach-mark flag defaults to false when its key is absent, so a fresh
   * install starts with nothing accepted and nothing shown.
   */
  public static UserAgreements getUserAgreements() {
    if (userAgreements == null) {
      SharedPreferences preferences = UserAgreements.Companion.getPreferences();
      userAgreements = new UserAgreements(
              preferences.getBoolean("tos", false),
              preferences.getBoolean("auth", false),
              preferences.getBoolean("gps", false),
              preferences.getBoolean("home_coach_mark_13", false),
              preferences.getBoolean("photo_coach_mark_13", false),
              preferences.getBoolean("help_translations", false),
              preferences.getBoolean("review", false),
              preferences.getBoolean("special_thanks_to", false));
    }

    return userAgreements;
  }

  /**
   * Replaces any existing holder outright, unlike getCameraController, which only creates one when
   * none exists.
   */
  public static void initCameraController() {
    cameraController = new CameraSettingsHolder();
  }

  public static CameraSettingsHolder getCameraController() {
    if (cameraController == null) {
      cameraController = new CameraSettingsHolder();
    }

    return cameraController;
  }

  public static PhotoEditCallbacks getPhotoController() {
    if (photoController == null) {
      photoController = new PhotoEditCallbacks();
    }

    return photoController;
  }

  public static LocationHelper getLocationHelper() {
    return locationHelper;
  }

  /**
   * Built once with changedAppFolder(false). initAppUpdateManager goes through this getter, so
   * both share one manager.
   */
  public static AppUpdateManager getAppUpdateManager() {
    if (appUpdateManager == null) {
      appUpdateManager = AppUpdateManager.builder()
              .changedAppFolder(false)
              .build();
    }

    return appUpdateManager;
  }

  public static Context getAppContext() {
    return instance.getApplicationContext();
  }

  /**
   * The handler is bound to the main looper, so anything posted to it runs on the UI thread.
   */
  public static Handler getMainHandler() {
    if (mainHandler == null) {
      mainHandler = new Handler(instance.getMainLooper());
    }

    return mainHandler;
  }

  public static String getAppName() {
    return instance.getString(R.string.app_name);
  }

  public static String getAppFolder() {
    return instance.getString(R.string.app_folder);
  }

  /**
   * Example: versionName "1.2.35" has its last dot at index 3 and is cached as "1.2.3". isNumber
   * true returns "1.2.3"; false also drops the last two characters and returns "1.2".
   */
  public static String getVersionName(boolean isNumber) {
    if (versionName != null) {
      int lastDot = versionName.lastIndexOf(".");
      String vs = versionName.substring(0, lastDot + 2);
      if (isNumber == false)
        vs = vs.substring(0, vs.length() - 2);
      return vs;
    }

    String name;
    int lastDot;
    try {
      PackageInfo pi = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
      name = pi.versionName;
      lastDot = name.lastIndexOf(".");

    } catch (PackageManager.NameNotFoundException e) {
      // Failure returns the error text without caching anything, so the next call queries
      // PackageManager again.
      String error = getResString(R.string.error_version);
      e.printStackTrace();

      return error;
    }
    versionName = name.substring(0, lastDot + 2);

    // The cache is now set, so this recursion goes one level deep and formats through the branch
    // above.
    return getVersionName(isNumber);
  }

  public static String getResString(int stringId) {
    return instance.getString(stringId);
  }

  public static Integer getResInteger(int stringId) {
    return instance.getResources().getInteger(stringId);
  }

  public static int getPixelSize(int res) {
    return getAppContext().getResources().getDimensionPixelSize(res);
  }

  /**
   * Needs locationHelper to be set by initLocationHelper; with it still null this call throws. The
   * sensor is looked up from the application context, so pauseCamera unregisters the same
   * instance.
   */
  public static void resumeCamera() {
    locationHelper.restart();
    OrientationSensor.getInstance(getAppContext()).register(rotationObserver);
  }

  public static void pauseCamera() {
    locationHelper.stopUpdates();
    OrientationSensor.getInstance(getAppContext()).unregister();
  }

  /**
   * Called by AppForegroundMonitor after this object registered itself in
   * initAppForegroundMonitor.
   */
  @Override
  public void onForeground() {
    resumeCamera();
  }

  @Override
  public void onBackground() {
    pauseCamera();
  }

  /**
   * The update check runs once per process start.
   */
  private void initAppUpdateManager() {
    getAppUpdateManager().checkForUpdate();
  }

  /**
   * The null check keeps any helper that already exists rather than building a second one.
   */
  private void initLocationHelper() {
    if (locationHelper == null) {
      locationHelper = new LocationHelper(this);
    }
  }

  private void initRotationObserver() {
    if (rotationObserver == null) {
      rotationObserver = RotationObserver.getInstance();
    }
  }

  /**
   * The SDK is initialised only when it isn't yet, then app activation is logged.
   */
  private void initFacebookEventLogger() {
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(this);
    }

    AppEventsLogger.activateApp(this);
    Logger.debug(TAG, "initFacebookEventLogger: activate EventLogger ");
  }

  private void initMediaManager() {
    MediaManager.init(this, MediaConfig.create()
            .setMediaType(MediaConfig.MediaType.IMAGE)
            .setCropEnabled(false));
  }

  private void initAppFilterManager() {
    FilterManager.getInstance().init(getAppContext());
  }

  /**
   * filterMap is a HashMap, so itemList follows hash order, not the Pair indexes from the filter
   * list.
   */
  private void initLoadFilterThumbnail() {
    Map<String, Pair<Integer, FilterItem>> filterMap = com.velvoro.filter.soda.data.repository.FilterManager.getHomeInstance().getFilterMap();
    Collection<Pair<Integer, FilterItem>> filterCollection = filterMap.values();

    List<FilterItem> itemList = new ArrayList<>();
    for (Pair<Integer, FilterItem> filterPair : filterCollection) {
      itemList.add(filterPair.second);
    }

    ThumbnailCache.INSTANCE.cacheThumbnails(this, itemList);
  }

  private void initAppForegroundMonitor() {
    // The monitor is initialised before this instance registers as a listener.
    AppForegroundMonitor.init(this);
    AppForegroundMonitor.getInstance().addListener(this);
  }

  /**
   * Notification channels exist only from Android O. The channel is created only when none with
   * this id exists, so later launches keep the one already registered.
   */
  private void initAppNotificationChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String notificationChannelId = NotificationChannelKind.GENERAL.getName(this);

      String notificationChannelName = getResString(R.string.general_notifications);
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      if (notificationManager != null && notificationManager.getNotificationChannel(notificationChannelId) == null) {
        NotificationChannel androidChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(androidChannel);
      }
    }
  }
}
