/*
 * Base fragment for the photo menu bar: it builds its presenter in onCreate, attaches itself as
 * that presenter's view, and detaches it in onDestroy. The back and sky icons send their clicks to
 * onBackClicked and to the presenter. The presenter drives the icons and the index label back
 * through the PhotoMenuView methods. Each of those view-update methods returns at once when
 * isAlive is false, so late presenter callbacks are dropped. On a global layout callback the
 * presenter is told to open the menu, which applies the OPEN filter-list state to the index label.
 */
package com.velvoro.filter.soda.ui.photo.menu

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.ui.base.BaseFragment
import com.velvoro.filter.soda.view.setEnabledWithAlpha

abstract class PhotoMenuFragment<T : PhotoMenuView> : BaseFragment(), PhotoMenuView {
    protected lateinit var presenter: PhotoMenuPresenter<T>
    override fun getLayoutId() = R.layout.photo_menu_top

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onViewCreated, so the presenter already exists when
        // setupViews and the click listeners run; subclasses supply it.
        presenter = createPresenter()
        presenter.attachView(this as T)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        view!!.findViewById<ImageView>(R.id.backIcon).setOnClickListener { onBackClicked() }
        view!!.findViewById<ImageView>(R.id.skyIcon).setOnClickListener { onSkyClicked() }
    }

    protected abstract fun setupViews()

    abstract fun onBackClicked()

    protected abstract fun createPresenter(): PhotoMenuPresenter<T>

    fun onSkyClicked() {
        // Records the current sky state's name as the controller label and logs a sky button
        // event.
        presenter.applyCurrentSelection()
    }

    override fun setCloudState(isCloudOn: Boolean) {
        if (!isAlive) {
            return
        }
        view!!.findViewById<ImageView>(R.id.skyIcon).setImageResource(
            when {
                isCloudOn -> R.drawable.btn_cloud_on
                else -> R.drawable.btn_cloud_off
            }
        )
    }

    override fun setSkyIconVisible(visible: Boolean) {
        if (!isAlive) {
            return
        }
        view!!.findViewById<ImageView>(R.id.skyIcon).setEnabledWithAlpha(visible)
    }

    override fun setIconsVisible(visible: Boolean) {
        if (!isAlive) {
            return
        }
        listOf(view!!.findViewById<ImageView>(R.id.backIcon), view!!.findViewById<ImageView>(R.id.skyIcon)).forEach {
            it.setEnabledWithAlpha(visible)
        }
    }

    override fun showIndexIndicator() {
        if (!isAlive) {
            return
        }
        view!!.findViewById<TextView>(R.id.indexIndicator).visibility = View.VISIBLE
    }

    override fun hideIndexIndicator() {
        if (!isAlive) {
            return
        }
        view!!.findViewById<TextView>(R.id.indexIndicator).visibility = View.INVISIBLE
    }

    override fun setIndexText(index: Int, total: Int) {
        if (!isAlive) {
            return
        }
        // The index is zero-based but shown one-based: index 0 with total 5 reads "1 / 5".
        view!!.findViewById<TextView>(R.id.indexIndicator).text = StringBuilder().apply {
            append(index + 1)
            append(" / ")
            append(total)
        }.toString()
    }

    override fun onGlobalLayout() {
        super<BaseFragment>.onGlobalLayout()
        // The presenter treats the filter list as OPEN, which hides the index label.
        presenter.openMenu()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
