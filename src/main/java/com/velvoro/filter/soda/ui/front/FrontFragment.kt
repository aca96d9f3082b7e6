/*
 * The front screen plays a muted, looping background video, shows a randomly chosen title, and
 * opens the camera, gallery or settings screens through ActivityStarter after the presenter logs
 * the choice. The presenter is created and attached in onCreate and torn down in onDestroy. Its
 * onResume and onPause follow the fragment's, so the settings badge is refreshed each time the
 * screen becomes visible. Coming back from any of the three destinations picks a new random title.
 */
package com.velvoro.filter.soda.ui.front

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.navigation.ActivityStarter
import com.velvoro.filter.soda.navigation.Destination
import com.velvoro.filter.soda.navigation.GalleryActivityExtra
import com.velvoro.filter.soda.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_front.*
import java.io.File
import java.util.Random

class FrontFragment : BaseFragment(), FrontView {
  private lateinit var presenter: FrontPresenter
  /**
   * There are nine entries. Random().nextInt(titles.size) yields 0 to 8, so each title is equally
   * likely and the same one can come up twice in a row.
   */
  private val titles = listOf(
    R.string.front_title_1,
    R.string.front_title_2,
    R.string.front_title_3,
    R.string.front_title_4,
    R.string.front_title_5,
    R.string.front_title_6,
    R.string.front_title_7,
    R.string.front_title_8,
    R.string.front_title_9
  )

  override fun getLayoutId() = R.layout.fragment_front

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    presenter = FrontPresenter()
    presenter.attachView(this)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    video.setVideoUri(rawResourceUri(R.raw.picnic_front))
    title.text = resources.getString(titles[Random().nextInt(titles.size)])
    camera.setOnClickListener { openCamera() }
    gallery.setOnClickListener { openGallery() }
    setting.setOnClickListener { openSettings() }
  }

  override fun onResume() {
    super.onResume()
    presenter.onResume()
    // The video only starts once its player is prepared and has a surface, so calling resume early
    // does nothing.
    video.resumePlayback()
  }

  override fun onPause() {
    super.onPause()
    presenter.onPause()
    video.pausePlayback()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Surface and player are freed with the view, because the next onViewCreated sets up a new
    // video player.
    video.release()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.onDestroy()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      // Each destination is started with its own request code, so returning from camera, gallery
      // or settings lands here and rerolls the title.
      Destination.HomeDestination.requestCode,
      Destination.GalleryDestination.requestCode,
      Destination.SettingsDestination.requestCode -> {
        // Refresh a title
        title.text = resources.getString(titles[Random().nextInt(titles.size)])
      }
    }
  }

  override fun showSettingsBadge(hasNew: Boolean) {
    // The badge result arrives asynchronously, so it is dropped when isAlive() is false.
    if (isAlive().not()) return
    setting.setImageResource(
      @Suppress("RemoveRedundantQualifierName")
      if (hasNew) R.drawable.btn_setting_new else R.drawable.btn_setting
    )
  }

  private fun rawResourceUri(resId: Int) =
    Uri.parse(
      "android.resource:" +
        File.separator + File.separator + requireContext().packageName + "/" + resId
    )

  private fun openGallery() {
    presenter.onGalleryOpened()
    ActivityStarter.start(
      this@FrontFragment,
      Destination.GalleryDestination,
      GalleryActivityExtra(FrontActivity::class.java)
    )
  }

  private fun openCamera() {
    presenter.onCameraOpened()
    ActivityStarter.start(this@FrontFragment, Destination.HomeDestination)
  }

  private fun openSettings() {
    presenter.onSettingsOpened()
    ActivityStarter.start(this@FrontFragment, Destination.SettingsDestination)
  }
}
