/*
 * A WebView that reports its state to the host through OnWebStaChangeListener. It tracks whether
 * the current page is the home URL, for the back key. It reports main-frame load errors and HTTP
 * errors. It moves full-screen video into the parent view and asks for landscape. It starts
 * downloads with MWDownloadTask into DL_path. The host sets MAIN_URL, DL_path, startInNew and the
 * listener before loading; mloadurl and page starts both update the home flag.
 */
package lx.lib.mywidgetlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页控件：加载状态、返回键位置、全屏视频和下载通过 OnWebStaChangeListener 通知宿主
 */
public class MyWeb extends WebView {
	public interface OnWebStaChangeListener {
		/** 2: 页面加载失败 */
		public void StaLoad(int sta);

		/** 1: 在首页，返回键交给网页；0: 不在首页，返回上一页 */
		public void StaBack(int sta);

		/** 屏幕方向：全屏视频横屏，退出竖屏 */
		public void FullScreen(int sta);

		/** 0: 无网络；1: 服务器返回错误 */
		public void StaChange(int sta);
	}

	private OnWebStaChangeListener listener;
	/**
	 * With the default true, every link followed inside the page opens in an external activity
	 * instead of this view.
	 */
	private boolean startInNew = true;
	private String MAIN_URL = "";
	private boolean atHome;
	private String DL_path;
	private View videoView;
	private WebChromeClient.CustomViewCallback videoCallback;

	public MyWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (startInNew) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Always returns true, so the WebView never loads the link itself; the else branch
				// loads it explicitly.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start, including redirects and back navigation, recomputes atHome
				// from the new URL.
				sendBack(url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only main-frame failures count; a failed image or script is ignored. After
				// reporting load failure (2), it also reports 0 if no network is connected.
				if (request.isForMainFrame() && listener != null) {
					listener.StaLoad(2);
					if (!isNetworkConnected()) {
						listener.StaChange(0);
					}
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request,
					WebResourceResponse errorResponse) {
				// Any HTTP error status on the main document is reported as 1.
				if (request.isForMainFrame() && listener != null) {
					listener.StaChange(1);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second full-screen request while one is showing is refused at once by calling
				// its hidden callback.
				if (videoView != null) {
					callback.onCustomViewHidden();
					return;
				}
				videoView = view;
				videoCallback = callback;
				((ViewGroup) getParent()).addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				setVisibility(View.GONE);
				if (listener != null) {
					listener.FullScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}

			@Override
			public void onHideCustomView() {
				mHideVideo();
			}
		});
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Each download gets a new task; its result appears only as a toast.
				new MWDownloadTask(DL_path, getContext()).execute(url);
			}
		});
	}

	private void sendBack(String url) {
		atHome = MAIN_URL.equals(url);
		if (listener != null) {
			listener.StaBack(atHome ? 1 : 0);
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only when away from home and there is history. Otherwise, including
		// on the home page, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && !atHome && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void maddJS(Object object, String name) {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(object, name);
	}

	public void SetOnWebStaChangeListener(OnWebStaChangeListener listener) {
		this.listener = listener;
	}

	public void setStartInNew(boolean startInNew) {
		this.startInNew = startInNew;
	}

	public void setMAIN_URL(String url) {
		MAIN_URL = url;
	}

	public void setDL_path(String path) {
		DL_path = path;
	}

	public void mloadurl(String url) {
		loadUrl(url);
		// Updates atHome at once, without waiting for onPageStarted.
		sendBack(url);
	}

	public void mreload() {
		reload();
	}

	public void mloadjs(String js) {
		// Expects a "javascript:" URL, which runs in the current page.
		loadUrl(js);
	}

	public boolean isShowVideo() {
		return videoView != null;
	}

	/**
	 * Undoes onShowCustomView: removes the video, clears videoView before the callback so
	 * isShowVideo is already false, shows the WebView again and requests portrait. It does nothing
	 * when no video is shown.
	 */
	public void mHideVideo() {
		if (videoView == null) {
			return;
		}
		((ViewGroup) videoView.getParent()).removeView(videoView);
		videoView = null;
		videoCallback.onCustomViewHidden();
		setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.FullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
