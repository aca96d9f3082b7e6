/*
 * Describes each screen and system page the app can open as a singleton in a sealed hierarchy;
 * each one builds its own Intent and carries a fixed request code. ActivityStarter calls
 * createIntent, or createIntentWithExtra when a typed extra is given, and passes requestCode to
 * startActivityForResult. Destinations that take no data inherit the default, which ignores the
 * extra and returns createIntent. Request codes start at 1000 for in-app screens and at 2000 and
 * 3000 for outside activities, and no two codes repeat, so results can be told apart.
 */
package com.velvoro.filter.soda.navigation

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.provider.PicnicFileProvider
import com.velvoro.filter.soda.ui.front.FrontActivity
import com.velvoro.filter.soda.ui.gallery.GalleryActivity
import com.velvoro.filter.soda.ui.help.HelpActivity
import com.velvoro.filter.soda.ui.home.HomeActivity
import com.velvoro.filter.soda.ui.info.InfoActivity
import com.velvoro.filter.soda.ui.licence.LicenceActivity
import com.velvoro.filter.soda.ui.notice.NoticeActivity
import com.velvoro.filter.soda.ui.photo.main.PhotoMainActivity
import com.velvoro.filter.soda.ui.setting.SettingActivity
import com.velvoro.filter.soda.ui.thanks.ThanksActivity

/**
 * T is contravariant, so a Destination<IntentExtra> also counts as a Destination of any
 * IntentExtra subtype. Callers can therefore pass any extra to destinations that ignore it.
 */
sealed class Destination<in T : IntentExtra>(private val scope: Scope, val requestCode: Int) {

  abstract fun createIntent(context: Context): Intent

  /**
   * This default is for destinations that take no data; the extra is dropped.
   */
  open fun createIntentWithExtra(context: Context, extra: T): Intent {
    return createIntent(context)
  }

  enum class Scope {
    Internal,
    External
  }

  object FrontDestination : Destination<IntentExtra>(Scope.Internal, 1000) {
    /**
     * Assigning flags replaces any earlier value, so CLEAR_TASK is set first and CLEAR_TOP is then
     * added to it.
     */
    override fun createIntent(context: Context) = Intent(context, FrontActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
      addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
  }

  object HomeDestination : Destination<IntentExtra>(Scope.Internal, 1001) {
    override fun createIntent(context: Context) = Intent(context, HomeActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }

  object GalleryDestination : Destination<GalleryActivityExtra>(Scope.Internal, 1002) {
    override fun createIntent(context: Context) = Intent(context, GalleryActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }

    /**
     * Starts from createIntent and adds extra.callerClass under the CALLER_CLASS key that
     * GalleryActivity defines.
     */
    override fun createIntentWithExtra(context: Context, extra: GalleryActivityExtra) = createIntent(context).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      putExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name, extra.callerClass)
    }
  }

  object PhotoMainDestination : Destination<PhotoActivityExtra>(Scope.Internal, 1003) {
    /**
     * Unlike the other in-app screens, the plain intent sets no flags; CLEAR_TOP is added only
     * when an extra is supplied.
     */
    override fun createIntent(context: Context) = Intent(context, PhotoMainActivity::class.java)

    /**
     * Each field of the extra goes under a key named after an entry of PhotoMainActivity.Arg, so
     * the receiving screen reads them by the same enum names.
     */
    override fun createIntentWithExtra(context: Context, extra: PhotoActivityExtra) = createIntent(context).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      putExtra(PhotoMainActivity.Arg.POSITION.name, extra.position)
      putExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name, extra.bucketId)
      putExtra(PhotoMainActivity.Arg.IMAGE_PATH.name, extra.firstImagePath)
      putExtra(PhotoMainActivity.Arg.CONTENT.name, extra.firstContent)
      putExtra(PhotoMainActivity.Arg.CALLER_CLASS.name, extra.callerActivity)
    }
  }

  object SettingsDestination : Destination<IntentExtra>(Scope.Internal, 1004) {
    override fun createIntent(context: Context) = Intent(context, SettingActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }

  object NoticeDestination : Destination<IntentExtra>(Scope.Internal, 1005) {
    override fun createIntent(context: Context) = Intent(context, NoticeActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }

  object InfoDestination : Destination<IntentExtra>(Scope.Internal, 1006) {
    override fun createIntent(context: Context) = Intent(context, InfoActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }

  object LicenceDestination : Destination<IntentExtra>(Scope.Internal, 1007) {
    override fun createIntent(context: Context) = Intent(context, LicenceActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }

  object HelpDestination : Destination<IntentExtra>(Scope.Internal, 1008) {
    override fun createIntent(context: Context) = Intent(context, HelpActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }

  object ThanksDestination : Destination<IntentExtra>(Scope.Internal, 1009) {
    override fun createIntent(context: Context) = Intent(context, ThanksActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }

  object AppDetailsDestination : Destination<IntentExtra>(Scope.External, 2000) {
    override fun createIntent(context: Context) = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
      // The "package:" scheme plus this app's package name selects this app's own details page.
      data = Uri.parse("package:" + context.packageName)
    }
  }

  object AppDetailsFallbackDestination : Destination<IntentExtra>(Scope.External, 2001) {
    /**
     * Builds the same intent as AppDetailsDestination; only the request code 2001 differs, so this
     * result can be told apart from one for 2000.
     */
    override fun createIntent(context: Context) = AppDetailsDestination.createIntent(context)
  }

  object AppSettingsFallbackDestination : Destination<IntentExtra>(Scope.External, 2002) {
    /**
     * Also reuses the details intent, with request code 2002.
     */
    override fun createIntent(context: Context) = AppDetailsDestination.createIntent(context)
  }

  object NotificationSettingsDestination : Destination<IntentExtra>(Scope.External, 2003) {
    @SuppressLint("InlinedApi")
    override fun createIntent(context: Context) = Intent().apply {
      // The action is set on an empty Intent so that the extras below can depend on the running
      // release.
      action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
      // Older releases read the package and uid from these undocumented extras
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // On API 26 and later the documented package extra is enough, and no uid is sent.
        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
      } else {
        putExtra("app_package", context.packageName)
        putExtra("app_uid", context.applicationInfo.uid)
      }
    }
  }

  object LocationSettingsDestination : Destination<IntentExtra>(Scope.External, 3001) {
    override fun createIntent(context: Context) = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
      addCategory(Intent.CATEGORY_DEFAULT)
    }
  }

  object TermsDestination : Destination<IntentExtra>(Scope.External, 3002) {
    override fun createIntent(context: Context) = Intent(Intent.ACTION_VIEW).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      // The address comes from a string resource, so it resolves against the current
      // configuration.
      data = Uri.parse(context.resources.getString(R.string.address_terms_of_service))
    }
  }

  object HelpLinkDestination : Destination<IntentExtra>(Scope.External, 3003) {
    override fun createIntent(context: Context) = Intent(Intent.ACTION_VIEW).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      data = Uri.parse(context.resources.getString(R.string.help_link_url))
    }
  }

  object ShareDestination : Destination<PhotoShareExtra>(Scope.External, 3004) {
    override fun createIntent(context: Context) = Intent()
    override fun createIntentWithExtra(context: Context, extra: PhotoShareExtra): Intent {
      // Builds a chooser through the app's file provider from extra.uri, titled with the share
      // string. SINGLE_TOP is added on top of whatever flags the chooser already carries.
      return PicnicFileProvider.createShareChooser(context, context.getString(R.string.share), extra.uri).apply {
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
      }
    }
  }

  object EmailDestination : Destination<ContractExtra>(Scope.External, 3005) {
    override fun createIntent(context: Context) = Intent()
    override fun createIntentWithExtra(context: Context, extra: ContractExtra): Intent {
      return Intent(Intent.ACTION_SENDTO).apply {
        // The bare "mailto:" data limits the choice to apps that handle mail. Recipients come from
        // EXTRA_EMAIL, which must be an array even for one address.
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_TEXT, extra.text)
        putExtra(Intent.EXTRA_EMAIL, arrayOf(extra.email))
        putExtra(Intent.EXTRA_SUBJECT, extra.subject)
      }
    }
  }

  object PlayStoreDestination : Destination<IntentExtra>(Scope.External, 3006) {
    override fun createIntent(context: Context): Intent {
      // This strips ".test" so a test build opens the release listing, for example
      // "com.velvoro.filter.soda.test" becomes "com.velvoro.filter.soda".
      val appPackageName = context.packageName.replace(".test", "")
      // The market scheme is handled by the store app, while the https address opens the same
      // listing in a browser.
      val uri = Uri.parse("market://details?id=$appPackageName")
      val url = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
      return Intent(Intent.ACTION_VIEW, uri).apply {
        // Open the Play Store app directly when installed, otherwise the web listing
        val info = context.packageManager.queryIntentActivities(this, 0)
          ?.firstOrNull { it.activityInfo.applicationInfo.packageName == "com.android.vending" }
        // When a match is found, setting the component pins the intent to that store activity.
        // When none is found, the intent keeps ACTION_VIEW and its data becomes the web address,
        // so a browser can take it.
        if (info != null) {
          component = ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name)
        } else {
          action = Intent.ACTION_VIEW
          data = url
        }
        // NEW_TASK opens the listing in its own task rather than on this app's back stack.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
      }
    }
  }
}
