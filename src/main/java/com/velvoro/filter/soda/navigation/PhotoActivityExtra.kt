/*
 * Holds values passed as an IntentExtra: a position, bucket id, first image path and info, and the
 * caller activity class.
 */
package com.velvoro.filter.soda.navigation

import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.soda.ui.base.BaseActivity

data class PhotoActivityExtra(
    val position: Int,
    val bucketId: String,
    val firstImagePath: String,
    val firstContent: ImageInfo,
    val callerActivity: Class<out BaseActivity>
) : IntentExtra
