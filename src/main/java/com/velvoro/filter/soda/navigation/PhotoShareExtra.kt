/*
 * Holds a single Uri to be passed as an IntentExtra.
 */
package com.velvoro.filter.soda.navigation

import android.net.Uri

data class PhotoShareExtra(
    val uri: Uri
) : IntentExtra
