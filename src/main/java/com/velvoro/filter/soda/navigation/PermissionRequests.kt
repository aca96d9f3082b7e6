/*
 * Adds requestEach, which feeds one trigger item through RxPermissions.ensureEach to get one
 * Permission per name.
 */
package com.velvoro.filter.soda.navigation

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

fun RxPermissions.requestEach(vararg permissions: String): Observable<Permission> =
    Observable.just(Any()).compose(ensureEach(*permissions))
