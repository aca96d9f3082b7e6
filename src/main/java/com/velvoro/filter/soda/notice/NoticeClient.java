/*
 * Fetches the current notice from the server as an RxJava Observable. Each call builds a fresh
 * Retrofit client for the base URL from resources. The request sends the normalized device
 * language and the time of the last notice, formatted by DateFormatter. A single client instance
 * is created lazily through a holder class.
 */
package com.velvoro.filter.soda.notice;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.velvoro.filter.camera_common.util.DateFormatter;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.model.Notice;
import com.velvoro.filter.soda.util.LocaleUtils;

import java.util.Date;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NoticeClient {
	private static final String TAG = "NoticeClient";

	public static NoticeClient getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Retrofit's RxJava adapter does not send the request until the Observable is subscribed; the
	 * call then runs on the io scheduler.
	 */
	public Observable<Notice> loadNotice(Context context) {
		final String baseUrl = context.getResources().getString(R.string.url_picnic_main);

		String language = Locale.getDefault().getLanguage();
		language = LocaleUtils.normalizeLanguage(language);

		// A new Date is built from the stored last-notice time in milliseconds before it is
		// formatted.
		long time = App.getCameraSettings().getLastNoticeTime();
		String dateString = DateFormatter.format(new Date(time));

		Retrofit retrofit = createRetrofit(baseUrl);
		NoticeService service = retrofit.create(NoticeService.class);
		return service.getNotice(language, dateString);
	}

	private Retrofit createRetrofit(String baseUrl) {
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
				.build();
	}

	private NoticeClient() {
	}

	/**
	 * The JVM initializes this holder on the first getInstance call, which gives lazy creation
	 * that is safe across threads.
	 */
	private static class SingletonHolder {
		private static final NoticeClient INSTANCE = new NoticeClient();
	}
}
