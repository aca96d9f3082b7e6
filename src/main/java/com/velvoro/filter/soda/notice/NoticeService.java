/*
 * Describes the notice request: a GET to /notice/new with device=android fixed in the URL and
 * language and time added as query parameters.
 */
package com.velvoro.filter.soda.notice;

import io.reactivex.Observable;

import com.velvoro.filter.soda.model.Notice;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NoticeService {

	@GET("/notice/new?" + "device=android")
	Observable<Notice> getNotice(
			@Query("language") String language,
			@Query("time") String time);
}
