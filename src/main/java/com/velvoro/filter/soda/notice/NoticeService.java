package com.velvoro.filter.soda.notice;

import b.b.j_2;

import com.velvoro.filter.soda.model.Notice;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NoticeService {

	/**
	 * The leading slash makes this path replace any path in the base URL.
	 */
	@GET("/notice/new?" + "device=android")
	j_2<Notice> getNotice(
			@Query("language") String language,
			@Query("time") String time);
}
