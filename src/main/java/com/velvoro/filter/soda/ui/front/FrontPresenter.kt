/*
 * Decides whether the front screen's settings button shows its "new" badge, and logs which menu
 * entry was opened. Each resume loads the notice data and shows the badge if there are new notices
 * or any user agreement is still pending. Each pause disposes that load.
 */
package com.velvoro.filter.soda.ui.front

import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.MenuEvent
import com.velvoro.filter.soda.notice.NoticeClient
import com.velvoro.filter.soda.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class FrontPresenter : BasePresenter<FrontView>() {
  private val tag = javaClass.simpleName
  private var subscription: Disposable? = null

  override fun onResume() {
    super.onResume()
    refreshBadge()
  }

  override fun onPause() {
    super.onPause()
    cancelSubscription()
  }

  private fun refreshBadge() {
    val userAgreements = App.getUserAgreements()
    // agreementsPending is true while the terms, privacy or age confirmation is still outstanding.
    val agreementsPending = userAgreements.isTermsAccepted.not()
      || userAgreements.isPrivacyAccepted.not()
      || userAgreements.isAgeConfirmed.not()
    // Results are observed on the main thread because they change views. On error the badge still
    // reflects pending agreements. For example, with terms accepted but age unconfirmed, it shows
    // even if loading fails. With everything accepted and newCount 0, it is hidden.
    subscription = NoticeClient
      .getInstance()
      .loadNotice(getView().viewContext)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeBy(
        onError = {
          getView().showSettingsBadge(agreementsPending)
        },
        onNext = {
          getView().showSettingsBadge(it.newCount > 0 || agreementsPending)
        }
      )
  }

  /**
   * Only a live subscription is disposed and cleared. An already disposed one stays in the field
   * until the next refreshBadge replaces it.
   */
  private fun cancelSubscription() {
    subscription?.let {
      if (it.isDisposed.not()) {
        it.dispose()
        subscription = null
      }
    }
  }

  fun onGalleryOpened() {
    MenuEvent.gallery(view.viewContext)
  }

  fun onCameraOpened() {
    MenuEvent.camera(view.viewContext)
  }

  fun onSettingsOpened() {
    MenuEvent.frontPreferences(view.viewContext)
  }
}
