/*
 * Launches a Destination for a result from an Activity or a Fragment. Each call builds the Intent
 * from the destination and passes its requestCode, so the answer can be matched in
 * onActivityResult.
 */
package com.velvoro.filter.soda.navigation

import android.app.Activity
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment

class ActivityStarter {

  companion object {

    fun <T : IntentExtra> start(activity: Activity, callee: Destination<T>) {
      activity.startActivityForResult(callee.createIntent(activity), callee.requestCode)
    }

    /**
     * Only this variant forwards transition options, converted to a Bundle.
     */
    fun <T : IntentExtra> startWithOptions(activity: Activity, callee: Destination<T>, extra: T, options: ActivityOptionsCompat) {
      activity.startActivityForResult(callee.createIntentWithExtra(activity, extra), callee.requestCode, options.toBundle())
    }

    fun <T : IntentExtra> start(fragment: Fragment, callee: Destination<T>) {
      // requireActivity throws if the fragment is not attached. Starting through the fragment
      // sends the result back to that fragment.
      val activity = fragment.requireActivity()
      fragment.startActivityForResult(callee.createIntent(activity), callee.requestCode)
    }

    fun <T : IntentExtra> start(fragment: Fragment, callee: Destination<T>, extra: T) {
      val activity = fragment.requireActivity()
      fragment.startActivityForResult(callee.createIntentWithExtra(activity, extra), callee.requestCode)
    }
  }
}
