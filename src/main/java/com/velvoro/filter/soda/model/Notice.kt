package com.velvoro.filter.soda.model

/**
 * The notice server's answer to /notice/new: how many notices are newer than the time sent.
 */
class Notice(val newCount: Int)
