/*
 * Shows the photos of one folder, with shared-element enter and return transitions, and fills four
 * containers with fragments. onCreate reads the launch intent in initFragments before showMenus,
 * because showMenus builds any missing fragment from those values and reuses any fragment a
 * container already holds. The enter transition stays postponed until onPostponedPosition gets the
 * index of the opened photo, and the menus fade in once it ends. While alive, the activity is
 * registered with App.getPhotoController(): a reset finishes it, each saved file updates the
 * tracked folder, and onDestroy removes both registrations.
 */
package com.velvoro.filter.soda.ui.photo.main

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.transition.Transition
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.ui.base.BaseActivity
import com.velvoro.filter.soda.ui.base.BaseFragment
import com.velvoro.filter.soda.ui.filter.menu.FilterMenuFragment
import com.velvoro.filter.soda.ui.front.FrontActivity
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.FileSaveListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.ResetListener
import com.velvoro.filter.soda.ui.photo.main.bucket.BucketFragment
import com.velvoro.filter.soda.ui.photo.main.bucket.BucketView
import com.velvoro.filter.soda.ui.photo.main.center.CenterMenuFragment
import com.velvoro.filter.soda.ui.photo.main.center.CenterMenuView
import com.velvoro.filter.soda.ui.photo.main.contract.PhotoMainContract
import com.velvoro.filter.soda.ui.photo.main.contract.MainBottomMenuFragment
import com.velvoro.filter.soda.ui.photo.main.transition.TransitionCallback
import com.velvoro.filter.soda.ui.photo.menu.BasePhotoActivity
import com.velvoro.filter.soda.ui.photo.menu.BottomMenuFragment
import com.velvoro.filter.soda.ui.photo.menu.PhotoFilterFragment
import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuFragment
import java.io.File

/**
 * Photo viewer for one folder. It holds top, bottom, content and filter menu fragments, and gets
 * reset and file-save events from App.getPhotoController().
 */
class PhotoMainActivity : BasePhotoActivity<CenterMenuView, BucketView, PhotoMainContract>(),
        ResetListener, FileSaveListener {
    /*
      Bundle Arguments
     */
    enum class Arg {
        /**
         * Each constant's name is the intent extra key, so Arg.POSITION.name gives the key
         * "POSITION".
         */
        FOLDER_BUCKET_ID,
        POSITION,
        IMAGE_PATH,
        CONTENT,
        CALLER_CLASS
    }

    /**
     * Set in initFragments and read by showMenus, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bucketId: String
    private var position: Int = 0
    private lateinit var imagePath: String
    private lateinit var content: ImageInfo
    /**
     * Parent directory of imagePath, so "/a/b/c.jpg" gives "/a/b".
     */
    private lateinit var firstFolderPath: String
    /**
     * Starts equal to firstFolderPath and then follows the folder of each file reported by
     * onFileSaved.
     */
    private var currentFolderPath: String? = null

    /**
     * Null when the CALLER_CLASS extra is absent, and FrontActivity's class when the extra is
     * present but is not a Class.
     */
    @Suppress("UNCHECKED_CAST")
    private var callerClass: Class<out BaseActivity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onRestoreInstanceState reads this name back through ViewCompat.getTransitionName.
        findViewById<ConstraintLayout>(R.id.rootView).transitionName = "transition_error"
        // Postponed before the fragments are added, so the transition waits for
        // onPostponedPosition.
        prepareEnterTransition()
        initFragments()
        showMenus()

        // Registration happens only after the fragments exist, so a reset or save event finds the
        // activity fully built.
        App.getPhotoController().resetListener = this
        App.getPhotoController().fileListeners.add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both registrations are removed, so the controller keeps no reference to a destroyed
        // activity.
        App.getPhotoController().resetListener = null
        App.getPhotoController().fileListeners.remove(this)
    }

    override fun onBackPressed() {
        // The callback must be set before super.onBackPressed starts the return transition.
        installReturnTransitionCallback()
        super.onBackPressed()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Starts this activity's own intent again as a scene transition from the root view. Any
        // NullPointerException from that launch is ignored.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            findViewById<ConstraintLayout>(R.id.rootView),
            ViewCompat.getTransitionName(findViewById<ConstraintLayout>(R.id.rootView))
        )
        try {
            startActivity(intent, options.toBundle())
        } catch (_: NullPointerException) {
        }
    }

    override fun showMenus() {
        // A container that already holds a fragment, for example after recreation, keeps it;
        // otherwise a new fragment is made from the intent values.
        topMenuFragment = (if (hasFragment(R.id.topMenuContainer)) {
            findFragment(R.id.topMenuContainer) as PhotoMenuFragment<BucketView>
        } else {
            BucketFragment.newInstance(bucketId, position)
        })
        bottomMenuFragment = (if (hasFragment(R.id.bottomMenuContainer)) {
            findFragment(R.id.bottomMenuContainer) as BottomMenuFragment<PhotoMainContract>
        } else {
            // The bottom container gets a MainBottomMenuFragment, which is a BottomMenuFragment.
            MainBottomMenuFragment.newInstance()
        })
        // Reusing the existing fragment keeps the pager that onPostponedPosition and the return
        // callback rely on.
        contentFragment = (if (hasFragment(R.id.photoViewContainer)) {
            findFragment(R.id.photoViewContainer) as PhotoFilterFragment<CenterMenuView>
        } else {
            CenterMenuFragment.newInstance(position, bucketId, imagePath, content)
        })

        filterMenuFragment = (if (hasFragment(R.id.filterMenuContainer)) {
            findFragment(R.id.filterMenuContainer) as FilterMenuFragment
        } else {
            FilterMenuFragment.newInstance(FilterMenuFragment.ViewTarget.ACTIVITY_PHOTO)
        })
        // Runs after all four fragment fields are set.
        super.showMenus()
    }

    override fun initFragments() {
        intent.run {
            // The position defaults to 0 when the extra is missing.
            position = getIntExtra(Arg.POSITION.name, 0)
            bucketId = getStringExtra(Arg.FOLDER_BUCKET_ID.name)
            imagePath = getStringExtra(Arg.IMAGE_PATH.name)
            content = getParcelableExtra(Arg.CONTENT.name)
            firstFolderPath = File(imagePath).parent
            currentFolderPath = firstFolderPath
            try {
                // A Class of any type passes this unchecked cast, and only a non-Class value
                // reaches the catch.
                callerClass = intent.getSerializableExtra(Arg.CALLER_CLASS.name) as Class<out BaseActivity>?
            } catch (cce: ClassCastException) {
                callerClass = FrontActivity::class.java
            }
        }
    }

    override fun onReset() {
        // A reset from the controller closes this viewer.
        finish()
    }

    override fun onFileSaved(filePath: String) {
        // Saving "/x/y/z.jpg" sets currentFolderPath to "/x/y".
        currentFolderPath = File(filePath).parent
    }

    fun onPostponedPosition(index: Int) {
        // Only the page at the opened position resumes the postponed transition; every other index
        // is ignored.
        if (position == index) {
            startPostponedEnterTransition()
        }
    }

    private fun prepareEnterTransition() {
        postponeEnterTransition()
        // The shared element moves for 200 ms, slowing toward its end.
        window.sharedElementEnterTransition.setDuration(200).interpolator = DecelerateInterpolator()
        window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
                // Hides the menus so only the shared element is seen while it moves.
                findViewById<FrameLayout>(R.id.topMenuContainer).alpha = 0f
                findViewById<FrameLayout>(R.id.bottomMenuContainer).alpha = 0f
                findViewById<FrameLayout>(R.id.filterMenuContainer).alpha = 0f
            }

            override fun onTransitionEnd(transition: Transition) {
                // Fades each menu back in over 500 ms after the shared element lands.
                findViewById<FrameLayout>(R.id.topMenuContainer).animate().alpha(1f).setDuration(500).start()
                findViewById<FrameLayout>(R.id.bottomMenuContainer).animate().alpha(1f).setDuration(500).start()
                findViewById<FrameLayout>(R.id.filterMenuContainer).animate().alpha(1f).setDuration(500).start()
            }

            override fun onTransitionCancel(transition: Transition) {
            }

            override fun onTransitionPause(transition: Transition) {
            }

            override fun onTransitionResume(transition: Transition) {
            }
        })
    }

    private fun installReturnTransitionCallback() {
        // Requires topMenuFragment to be a BaseFragment and contentFragment a CenterMenuFragment,
        // as showMenus creates them; any other type throws ClassCastException.
        val activity = this
        setEnterSharedElementCallback(
            TransitionCallback(
                activity,
                findViewById<FrameLayout>(R.id.topMenuContainer),
                topMenuFragment as BaseFragment,
                contentFragment as CenterMenuFragment
            )
        )
    }
}
