/*
 * A bucket screen view that adds nothing to PhotoMenuView.
 */
package com.velvoro.filter.soda.ui.photo.main.bucket

import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuView

interface BucketView : PhotoMenuView {
}
