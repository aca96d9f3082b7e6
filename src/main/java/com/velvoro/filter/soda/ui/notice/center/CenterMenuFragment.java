/*
 * Shows the notice page in a WebView. onCreate creates a presenter and attaches the fragment as
 * its view. onCreateView then asks the presenter for the notice address in the device language,
 * and the presenter answers at once through showUrl, which sets up the WebView and loads the page.
 * Resume, pause and destroy are passed on to the presenter. If the main page fails to load, the
 * WebView is either hidden or reloaded, depending on the error code.
 */
package com.velvoro.filter.soda.ui.notice.center;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment;

import java.util.Locale;

/**
 * 공지 액티비티의 중앙 메뉴
 *
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class CenterMenuFragment extends BaseFragment implements CenterMenuView {

    private static final String TAG = "CenterMenuFragment";

    @BindView(R.id.notice_center_view) public WebView notice;

    /**
     * Created in onCreate and used from onCreateView onward, which the fragment lifecycle always
     * runs later.
     */
    private CenterMenuPresenter presenter;

    public static CenterMenuFragment newInstance() {
        CenterMenuFragment fragment = new CenterMenuFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_menu_center;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CenterMenuPresenter();
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // loadNoticeUrl leads straight to showUrl, so notice must be bound by the time this line
        // runs. getLanguage gives a code such as "ko" or "en", and the presenter normalises it
        // before it builds the address.
        presenter.loadNoticeUrl(Locale.getDefault().getLanguage());
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        presenter.onDestroy();
    }
    
    @Override
    public void showUrl(String url) {
    	// JavaScript is enabled for the notice page. The class-level lint suppression covers this
    	// call.
    	notice.getSettings().setJavaScriptEnabled(true);
    	// A secure notice page may not load any insecure subresource.
    	notice.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    	// Each call installs a new client in place of any earlier one, and does so before loading,
    	// so that errors from this load reach it.
    	notice.setWebViewClient(new WebViewClient(){
    	    @Override
    	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	        super.onPageStarted(view, url, favicon);
    	    }

    	    @Override
    	    public void onPageFinished(WebView view, String url) {
    	        super.onPageFinished(view, url);
    	    }

    	    @Override
    	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	        super.onReceivedError(view, errorCode, description, failingUrl);
    	        // Every named code listed below hides the page. Any other code reloads the current
    	        // URL.
    	        switch(errorCode) {
    	            case WebViewClient.ERROR_AUTHENTICATION: // Error Authentication
    	            case WebViewClient.ERROR_BAD_URL: // Error URL
    	            case WebViewClient.ERROR_CONNECT: // Error Connection
    	            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // Error SSL Handshake
    	            case WebViewClient.ERROR_FILE: // Error File
    	            case WebViewClient.ERROR_FILE_NOT_FOUND: // Error File Not Found
    	            case WebViewClient.ERROR_HOST_LOOKUP: // Error Host Lookup
    	            case WebViewClient.ERROR_IO: // Error IO
    	            case WebViewClient.ERROR_PROXY_AUTHENTICATION: // Error Proxy Authentication
    	            case WebViewClient.ERROR_REDIRECT_LOOP: // Error Redirect Loop
    	            case WebViewClient.ERROR_TIMEOUT: // Error Timeout
    	            case WebViewClient.ERROR_TOO_MANY_REQUESTS: // Error Too Many Requests
    	            case WebViewClient.ERROR_UNKNOWN: // Error Unknown
    	            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // Error Unsupported Auth Scheme
    	            case WebViewClient.ERROR_UNSUPPORTED_SCHEME: // Error Unsupported Scheme
    	                // Alpha 0 hides the page but keeps its place in the layout, so the rest of
    	                // the screen does not move.
    	                view.setAlpha(0f);
    	                break;
    	            default:
    	                // Reload Current URL
    	                view.reload();
    	                break;
    	        }
    	    }

    	    // This request-based callback exists from API 23. It forwards the page's own errors to the
    	    // int-code version, so both paths share one switch; a failed image or script of the page
    	    // leaves the page as it is.
    	    @TargetApi(Build.VERSION_CODES.M)
    	    @Override
    	    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    	        if (request.isForMainFrame()) {
    	            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    	        }
    	    }
    	});
    	// Loading starts only after the settings and the client are in place.
    	notice.loadUrl(url);
    }
}
