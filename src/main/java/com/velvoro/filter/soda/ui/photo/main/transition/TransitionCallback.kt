/*
 * A shared element callback that makes two views the shared elements of a transition: the center
 * menu's support info view and the fake role fragment's root view. The fake role view is white
 * while the transition runs and transparent again when it ends. onMapSharedElements drops the
 * framework's proposed mapping, adds these two views keyed by their transition names, and then
 * raises fakeRoleContainer above its siblings.
 */
package com.velvoro.filter.soda.ui.photo.main.transition

import android.content.Context
import android.support.v4.app.SharedElementCallback
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.FrameLayout
import com.velvoro.filter.soda.ui.base.BaseFragment
import com.velvoro.filter.soda.ui.photo.main.center.CenterMenuFragment

class TransitionCallback(private val context: Context,
                         private val fakeRoleContainer: FrameLayout,
                         private val fakeRoleFragment: BaseFragment,
                         private val transitionRoleFragment: CenterMenuFragment) : SharedElementCallback() {

    override fun onSharedElementStart(names: MutableList<String>?, sharedElements: MutableList<View>?, sharedElementSnapshots: MutableList<View>?) {
        fakeRoleFragment.view?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
    }

    override fun onSharedElementEnd(names: MutableList<String>?, sharedElements: MutableList<View>?, sharedElementSnapshots: MutableList<View>?) {
        fakeRoleFragment.view?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
        // Clearing first discards the default matches, so only the views added below are shared.
        names?.clear()
        sharedElements?.clear()

        // Both the transition view and the fake role view take part in the transition
        transitionRoleFragment.getSupportInfoView()?.apply {
            // The transition name is both the listed name and the map key, so each view is found
            // under its own name.
            names?.add(ViewCompat.getTransitionName(this))
            sharedElements?.put(ViewCompat.getTransitionName(this), this)
        }


        fakeRoleFragment.view?.apply {
            names?.add(ViewCompat.getTransitionName(this))
            sharedElements?.put(ViewCompat.getTransitionName(this), this)
        }
        // bringToFront moves the container to the top of its parent's drawing order, so the fake
        // role view draws over its siblings during the animation.
        fakeRoleContainer.bringToFront()
    }
}
