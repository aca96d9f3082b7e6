/*
 * Hosts the front screen and finishes itself right away when the launcher starts a new copy on top
 * of a task that is already running, so the existing task is shown instead.
 */
package com.velvoro.filter.soda.ui.front

import android.content.Intent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.ui.base.BaseActivity

class FrontActivity : BaseActivity() {
  private lateinit var analytics: FirebaseAnalytics

  override fun getLayoutId() = R.layout.activity_front

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    analytics = FirebaseAnalytics.getInstance(this)
    if (shouldFinishDuplicate()) finish()
  }

  // True when relaunched from the launcher on top of an already running task
  private fun shouldFinishDuplicate(): Boolean {
    if (isTaskRoot) return false
    // All three checks must hold: not the task root, launcher category, and MAIN action. Any other
    // launch keeps the activity.
    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER).not()) return false
    if (Intent.ACTION_MAIN == intent.action) return true
    return false
  }

}
