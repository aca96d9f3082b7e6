/*
 * Holds one process-wide, mutable list of selected path strings.
 */
package com.velvoro.filter.soda.ui.gallery.selection

object SelectedPaths {
    val paths = mutableListOf<String>()
}
