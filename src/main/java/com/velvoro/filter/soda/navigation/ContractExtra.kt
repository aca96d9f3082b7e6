/*
 * Bundles the text, email and subject values into one IntentExtra payload.
 */
package com.velvoro.filter.soda.navigation

data class ContractExtra(val text: String, val email: String, val subject: String) : IntentExtra
