/*
 * Shows the bottom photo-editor menu, binds its share, save and filter icons to a presenter, and
 * lets that presenter set how the icons look. A subclass supplies the presenter. The presenter is
 * created and attached in onCreate and detached in onDestroy, so its callbacks can arrive while no
 * view exists. For that reason every view-changing method returns early when isAlive is false,
 * before it touches view!!. Taps go from the icons to the presenter, and the presenter answers
 * through the BottomMenuView methods here.
 */
package com.velvoro.filter.soda.ui.photo.menu

import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.view.View
import android.widget.ImageView
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.navigation.PermissionDialog
import com.velvoro.filter.soda.settings.CameraSettings
import com.velvoro.filter.soda.ui.base.BaseFragment
import com.velvoro.filter.soda.ui.photo.common.SaveView
import com.velvoro.filter.soda.view.setEnabledWithAlpha

abstract class BottomMenuFragment<T : BottomMenuView> : BaseFragment(), BottomMenuView {
    override fun getLayoutId(): Int = R.layout.photo_menu_bottom

    protected lateinit var presenter: BottomMenuPresenter<T>

    abstract fun createPresenter(): BottomMenuPresenter<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast to T is unchecked because T is erased at run time. It holds only when the
        // concrete subclass itself implements T.
        presenter = createPresenter().also {
            @Suppress("UNCHECKED_CAST")
            it.attachView(this as T)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.shareIcon).setOnClickListener { onShareClicked() }
        view.findViewById<SaveView>(R.id.saveIcon).setOnClickListener { onSaveClicked() }
        view.findViewById<ImageView>(R.id.filterIcon).setOnClickListener { onFilterClicked() }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // After layout, the menu position and the filter icon are re-read from the controller's
        // filter-list state, with no animation.
        presenter.refreshFilterInfo()
    }

    override fun setMenuOpened(opened: Boolean, animate: Boolean) {
        if (!isAlive) {
            return
        }

        // When opened, the container moves to the top guideline's y; when closed, it returns to 0.
        // For example, a guideline at y 400 gives a target of 400.
        val mainContainerToY: Float = if (opened) {
            view!!.findViewById<Guideline>(R.id.openedFilterGuidelineTop).y
        } else {
            0f
        }
        // The animated branch runs for 300 ms. The other branch jumps straight to the target,
        // which is what refreshFilterInfo asks for.
        if (animate) {
            view!!.findViewById<ConstraintLayout>(R.id.menuContainer)
                .animate()
                .y(0f)
                .translationY(mainContainerToY)
                .setDuration(300L)
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.menuContainer).y = mainContainerToY
        }
    }

    fun onShareClicked() {
        presenter.saveAndShare()
    }

    fun onSaveClicked() {
        presenter.share()
    }

    fun onFilterClicked() {
        presenter.toggleMenu()
    }

    override fun setShareVisible(visible: Boolean) {
        if (!isAlive) {
            return
        }
        view!!.findViewById<ImageView>(R.id.shareIcon).setEnabledWithAlpha(visible)
    }

    override fun setSaveReady() {
        if (!isAlive) {
            return
        }

        view!!.findViewById<SaveView>(R.id.saveIcon)
            .state = SaveView.SaveViewState.READY
    }

    override fun setSaveSuccess() {
        if (!isAlive) {
            return
        }

        view!!.findViewById<SaveView>(R.id.saveIcon)
            .state = SaveView.SaveViewState.SUCCESS
    }

    override fun setSaveProhibited() {
        if (!isAlive) {
            return
        }

        view!!.findViewById<SaveView>(R.id.saveIcon)
            .state = SaveView.SaveViewState.PROHIBIT
    }

    override fun setMenuIconsVisible(visible: Boolean) {
        if (!isAlive) {
            return
        }

        view!!.findViewById<SaveView>(R.id.saveIcon).setEnabledWithAlpha(visible)
        view!!.findViewById<ImageView>(R.id.shareIcon).setEnabledWithAlpha(visible)
        view!!.findViewById<ImageView>(R.id.filterIcon).setEnabledWithAlpha(visible)
    }

    override fun setFilterVisible(visible: Boolean) {
        if (!isAlive) {
            return
        }

        view!!.findViewById<ImageView>(R.id.filterIcon).setEnabledWithAlpha(visible)
    }

    override fun setFilterIcon(isNew: Boolean, isOn: Boolean) {
        if (!isAlive) {
            return
        }

        // isOn wins over isNew, so isNew true with isOn true still shows btn_filter_on.
        // btn_filter_new appears only when isOn is false and isNew is true.
        view!!.findViewById<ImageView>(R.id.filterIcon).setImageResource(
                when {
                    isOn -> R.drawable.btn_filter_on
                    isNew -> R.drawable.btn_filter_new
                    else -> R.drawable.btn_filter
                }
        )
    }

    /**
     * Returns false when the view is gone, so toggleMenu closes the list directly instead of
     * showing the exit dialog.
     */
    override fun isSaveReady(): Boolean {
        if (!isAlive) {
            return false
        }

        return view!!.findViewById<SaveView>(R.id.saveIcon).state == SaveView.SaveViewState.READY
    }

    /**
     * Pairs with stopSaveLoading: the presenter starts progress when an image is picked and
     * completes it on a saved file or a path pair.
     */
    override fun startSaveLoading() {
        if (!isAlive) {
            return
        }

        view!!.findViewById<SaveView>(R.id.saveIcon).startProgress()
    }

    override fun stopSaveLoading() {
        if (!isAlive) {
            return
        }

        view!!.findViewById<SaveView>(R.id.saveIcon).completeProgress()
    }

    override fun showExitDialog() {
        // The positive button locks the save icon and closes the controller's filter list. Unlike
        // the direct close in toggleMenu, it leaves the label unchanged.
        PermissionDialog.EXIT_EDIT_PHOTO.setPositiveListener(DialogInterface.OnClickListener { _, _ ->
            setSaveProhibited()
            App.getPhotoController().filterListState = CameraSettings.FilterListState.CLOSE
        }).show(viewContext)
    }

}
