package com.velvoro.filter.soda.navigation

import b.b.n
import com.b.a.a_2
import com.b.a.b_2

fun b_2.requestEach(vararg permissions: String): n<a_2> =
    this.ensureEach(*permissions)


/**
 * Any() is only a placeholder item, and its value is never read here.
 */
private fun b_2.ensureEach(vararg permissions: String): n<a_2> =
    n.just(Any()).compose(a(*permissions))
