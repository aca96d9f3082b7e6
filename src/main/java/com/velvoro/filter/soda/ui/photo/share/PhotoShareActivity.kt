/*
 * An activity that opens an image shared to the app through the EXTRA_STREAM uri of its intent. It
 * shows the image with top, bottom, center and filter menus. onCreate resets the photo controller,
 * and then initFragments checks storage permission. With permission it resolves the uri to a path,
 * reads its ImageInfo and builds the menus; without it, it asks, and only a grant comes back into
 * initFragments. A restored state or a new intent starts the activity again with an intent. On
 * destroy, FileHelper removes the file named like the shared picture.
 */
package com.velvoro.filter.soda.ui.photo.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.velvoro.filter.camera_common.media.album.AlbumManager
import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.camera_common.util.FileHelper
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.navigation.PermissionGroup
import com.velvoro.filter.soda.ui.filter.menu.FilterMenuFragment
import com.velvoro.filter.soda.ui.photo.menu.BasePhotoActivity
import com.velvoro.filter.soda.ui.photo.menu.PhotoFilterFragment
import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuFragment
import com.velvoro.filter.soda.ui.photo.share.bottom.BottomMenuFragment
import com.velvoro.filter.soda.ui.photo.share.bottom.BottomMenuView
import com.velvoro.filter.soda.ui.photo.share.center.CenterMenuFragment
import com.velvoro.filter.soda.ui.photo.share.center.CenterMenuView
import com.velvoro.filter.soda.ui.photo.share.top.TopMenuFragment
import com.velvoro.filter.soda.ui.photo.share.top.TopMenuView
import java.io.File

class PhotoShareActivity : BasePhotoActivity<CenterMenuView, TopMenuView, BottomMenuView>() {

    /**
     * Set only on the permission-granted path of initFragments; showMenus reads it only when it
     * creates a new center fragment.
     */
    private lateinit var sharedImagePath: String
    private var sharedImageInfo: ImageInfo? = null
    /**
     * True when FileHelper already has a file with the shared picture's file name; the flag is
     * passed to a newly created bottom menu.
     */
    private var isInStorage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // resetListener may be absent, and then no reset is made.
        App.getPhotoController().resetListener?.onReset()
        initFragments()
    }

    override fun onDestroy() {
        // The file is removed before super.onDestroy, while sharedImageInfo is still set.
        removeSharedImageCopy()
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        startActivity(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This instance ends and the new intent is started fresh, so it goes through onCreate and
        // initFragments again.
        finish()
        startActivity(intent)
    }

    override fun showMenus() {
        // Each menu reuses a fragment already in its container, for example after recreation, and
        // otherwise creates a new one.
        topMenuFragment = if (hasFragment(R.id.topMenuContainer)) findFragment(R.id.topMenuContainer) as PhotoMenuFragment<TopMenuView> else TopMenuFragment.newInstance()
        bottomMenuFragment = if (hasFragment(R.id.bottomMenuContainer)) findFragment(R.id.bottomMenuContainer) as com.velvoro.filter.soda.ui.photo.menu.BottomMenuFragment<BottomMenuView> else BottomMenuFragment.newInstance(isInStorage)
        // A new center fragment needs sharedImageInfo, which initFragments makes sure of.
        contentFragment = if (hasFragment(R.id.photoViewContainer)) findFragment(R.id.photoViewContainer) as PhotoFilterFragment<CenterMenuView> else CenterMenuFragment.newInstance(sharedImagePath, sharedImageInfo!!)
        filterMenuFragment = if (hasFragment(R.id.filterMenuContainer)) findFragment(R.id.filterMenuContainer) as FilterMenuFragment else FilterMenuFragment.newInstance(FilterMenuFragment.ViewTarget.ACTIVITY_PHOTO)
        super.showMenus()
    }

    override fun initFragments() {
        if (PermissionGroup.STORAGE.hasPermissions(this)) {
            // A null path becomes an empty string, so the lateinit field is always set on this
            // branch before showMenus can read it.
            sharedImagePath = FileHelper.getPath(this, intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)) ?: ""
            isInStorage = FileHelper.hasFile(this, File(sharedImagePath).name)
            sharedImageInfo = AlbumManager.getInstance().getImageInfo(sharedImagePath)
            // A picture that cannot be read has nothing to show, so the screen closes.
            if (sharedImageInfo == null) finish() else showMenus()
        } else {
            requestPermission()
        }
    }

    /**
     * Storage is asked for; a grant reads the shared picture, anything else closes the screen.
     */
    private fun requestPermission() {
        PermissionGroup.STORAGE
            .withGrantListener(object : PermissionGroup.GrantListener {
                // After a grant, initFragments runs again and now takes the permission branch.
                override fun onGranted() = initFragments()
            })
            .withRevokeListener(object : PermissionGroup.RevokeListener {
                override fun onRevoked() = finish()
            })
            .withDoNotRequestListener(object : PermissionGroup.DoNotRequestListener {
                // A "do not ask again" answer also closes the screen, like a refusal.
                override fun onDoNotRequest(permissions: List<String>) = finish()
            })
            .request(this)
    }

    /**
     * Nothing is removed when no ImageInfo was read, because apply runs only on a non-null value.
     */
    private fun removeSharedImageCopy() {
        sharedImageInfo?.apply {
            FileHelper.removeFile(this@PhotoShareActivity, File(path).name)
        }

    }
}
