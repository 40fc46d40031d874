/*
 * Turns on JavaScript and DOM storage, then installs a page client, a chrome client, a download
 * listener and a JavaScript bridge named hdpClient. All of them forward to the single
 * CustomWebViewListener set by the host, and each forward is skipped while no listener is set.
 * curURL is updated both when a page starts and when it finishes.
 */
package com.huawei.ahdp.wi;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView that shows the WI page in browser mode and hands what the page does to its
 * listener: the page calls window.hdpClient.callJsFunc(name, location.href) to ask the app for
 * "setAgent", "autodologin" or "setCustomFlag", and window.hdpClient.fillbackUserInfo(user, pwd)
 * with the credentials typed in it; a hwcloud:// link is a desktop to connect to.
 */
public class CustomWebView extends WebView {

	/**
	 * The two bridge methods run on the WebView's JavaScript thread, not the UI thread, so an
	 * implementation must post any UI work to the main thread.
	 */
	public interface CustomWebViewListener {
		void onCallJsFunc(String jsFunc, String url);

		void fillbackUserInfo(String userName, String userPwd);

		void onReceivedError(int errorCode, String description, String failingUrl);

		void onReceivedSslError(SslErrorHandler handler, SslError error);

		void onPageFinished(WebView view, String url);

		void onLoadHWCLOUD(String url);

		void onJsAlert(WebView view, String url, String message, JsResult result);

		void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
	}

	/** The page shown, kept here because the page's calls arrive off the UI thread. */
	volatile String curURL;

	private CustomWebViewListener listener;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new PageClient());
		setWebChromeClient(new AlertClient());
		setDownloadListener(new PageDownloadListener());
		addJavascriptInterface(new PageBridge(), "hdpClient");
	}

	public void setListener(CustomWebViewListener listener) {
		this.listener = listener;
	}

	final class PageBridge {
		@JavascriptInterface
		public void callJsFunc(String jsFunc, String url) {
			// Calls with a null name or a null address are dropped.
			if (listener != null && jsFunc != null && url != null) {
				listener.onCallJsFunc(jsFunc, url);
			}
		}

		@JavascriptInterface
		public void fillbackUserInfo(String userName, String userPwd) {
			// The credentials are passed on without checks, so the listener may receive null
			// values.
			if (listener != null) {
				listener.fillbackUserInfo(userName, userPwd);
			}
		}
	}

	private final class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("hwcloud://")) {
				if (listener != null) {
					listener.onLoadHWCLOUD(url);
				}
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded when a page starts as well, so curURL is already correct while the page is
			// still loading.
			curURL = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			curURL = url;
			if (listener != null) {
				listener.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (listener != null) {
				listener.onReceivedError(errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (listener != null) {
				listener.onReceivedSslError(handler, error);
			}
		}
	}

	private final class AlertClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			if (listener != null) {
				listener.onJsAlert(view, url, message, result);
			}
			// The listener is told first; the alert is then always confirmed and true is returned,
			// so no system dialog appears and the page's script continues.
			result.confirm();
			return true;
		}
	}

	private final class PageDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			if (listener != null) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		}
	}
}
