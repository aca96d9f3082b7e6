/*
 * Lists the two filter page kinds, HOME and PHOTO.
 */
package com.velvoro.filter.soda.ui.filter.loader;

public enum FilterPageType {

    HOME,
    PHOTO;
}
