/*
 * Declares an empty marker type that each extra payload class implements.
 */
package com.velvoro.filter.soda.navigation

interface IntentExtra
