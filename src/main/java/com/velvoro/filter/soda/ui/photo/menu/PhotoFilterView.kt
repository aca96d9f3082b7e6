/*
 * Contract through which the presenter drives a photo page: filter names and change animations,
 * paging, opening a photo, and creating, applying, refreshing and hiding the filter preview.
 */
package com.velvoro.filter.soda.ui.photo.menu

import android.net.Uri
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.ui.base.BaseView
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation

interface PhotoFilterView : BaseView {
    fun showFilterName(filterItem: FilterItem)
    fun animateFilterChange(direction: FilterNavigation.Direction)
    fun setCurrentPage(position: Int)
    @Throws(Exception::class)
    fun openPhoto(uri: Uri)
    fun applyFilter(filter: FilterItem)
    fun createFilterView(imagePath: String)
    fun hideFilterView()
    /**
     * There is no picture to page through.
     */
    fun showEmpty()
    fun refreshFilterView()
    /**
     * Nullable in the contract, though PhotoFilterFragment returns an empty string instead of
     * null.
     */
    fun getImagePath(): String?
    fun showShareEditDialog()
}
