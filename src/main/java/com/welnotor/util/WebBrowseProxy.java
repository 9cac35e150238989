/*
 * Shows a web page over the Cocos2d-x activity. onCreateLayout must run first: it keeps the GL
 * surface, edit text and root frame and creates the vertical container. openWebView builds a
 * WebView, a background image and a close button on the UI thread and hides the game views.
 * removeWebView undoes this and can be reached from the close button, the back key, or
 * sendCloseMessage through the main-looper handler. bPart selects a partial overlay, in which the
 * game stays visible and the container appears only when loading reaches 100 percent.
 */
package com.welnotor.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnotor.constant.IPayConfig;
import com.welnotor.jni.JniHelper;
import com.sjhy.fkjjby.baidu.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WebBrowseProxy implements IPayConfig {
	public static final int CLOSE_WEBVIEW = 1;			// 关闭网页

	static WebBrowseProxy mProxy;
	/**
	 * Static, and replaced with JniHelper.instance() each time an instance is built.
	 */
	static Cocos2dxActivity mActivity = null;

	WebView mWebView;

	FrameLayout mContentLayout;
	LinearLayout mWebLayout;
	Button m_backButton;
	ImageView m_imageView;
	Cocos2dxGLSurfaceView mGlSurfaceView;
	Cocos2dxEditText mEditText;
	/**
	 * True when the last openWebView parameter string had five or more comma-separated fields. It
	 * also controls what setCoco2dVisiable and onKeyDown do.
	 */
	boolean bPart = false;

	public Handler handler = null;

	protected WebBrowseProxy() {
		mActivity = JniHelper.instance();
		mWebView = null;

		// Runs on the main looper, so sendCloseMessage can be called from any thread and still
		// remove the views on the UI thread.
		handler = new Handler(mActivity.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CLOSE_WEBVIEW:
					removeWebView();
					break;
				}
			}
		};
	}

	public static synchronized WebBrowseProxy instance() {
		if (mProxy == null) {
			mProxy = new WebBrowseProxy();
		}
		return mProxy;
	}

	/**
	 * 创建网页容器
	 * 
	 * @param surfaceView
	 * @param editText
	 * @param framelayout
	 */
	public void onCreateLayout(Cocos2dxGLSurfaceView surfaceView,
			Cocos2dxEditText editText, FrameLayout framelayout) {
		mGlSurfaceView = surfaceView;
		mEditText = editText;
		mContentLayout = framelayout;

		mWebLayout = new LinearLayout(mActivity);
		mWebLayout.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 打开网页
	 * @param str_url
	 */
	public void openWebBrowse(String str_url) {
		// Hands the URL to the system with ACTION_VIEW instead of showing it inside the app.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(str_url);
		intent.setData(content_url);
		mActivity.startActivity(intent);
	}

	/**
	 * 打开一个web view
	 * 
	 * @param params
	 *            网页参数(url)
	 */
	public void openWebView(final String params) {
		bPart = false;
		if (null != params) {
			// For example, "a.html,1,2,3,4" has five fields and sets bPart, while a URL with no
			// commas leaves it false.
			if (params.split(",").length >= 5) {
				bPart = true;
			}
		}

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWebView = new WebView(mActivity);

				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setJavaScriptEnabled(true);

				if (params != null) {
					String[] arr = params.split(",");
					if (arr[0].startsWith("http://") || arr[0].startsWith("https://")) {
						mWebView.loadUrl(arr[0]);
					} else {
						mWebView.loadUrl("file:///android_asset/" + arr[0]);
					}
				}

				if (!bPart) {
					mWebView.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							if (url.indexOf("tel:") < 0) {
								view.loadUrl(url);
							}
							return true;
						}

					});
				}
				mWebView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Returning true for every URL keeps navigation inside this WebView; links
						// containing tel: are neither loaded nor passed on.
						if (url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						}
						return true;
					}

				});
				m_imageView = new ImageView(mActivity);
				m_imageView.setImageResource(R.drawable.kuan);
				m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				m_backButton = new Button(mActivity);
				m_backButton.setBackgroundResource(R.drawable.kuanclose);
				LinearLayout.LayoutParams lypt = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lypt.gravity = Gravity.RIGHT;
				m_backButton.setLayoutParams(lypt);
				m_backButton.setWidth(30);
				m_backButton.setHeight(30);

				m_backButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeWebView();
					}
				});

				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						Log.i("load progress", String.valueOf(newProgress));
						// In partial mode the container was hidden below and is revealed only when
						// the page has fully loaded.
						if (bPart && newProgress == 100) {
							mWebLayout.setVisibility(View.VISIBLE);
						}
					}
				});

				if (bPart) {
					mWebLayout.setVisibility(View.GONE);
				}

				// Hides the GL surface and edit text only in full mode, because setCoco2dVisiable
				// does nothing while bPart is true.
				setCoco2dVisiable(false);

				mContentLayout.addView(m_imageView);
				mWebLayout.addView(m_backButton);
				mWebLayout.addView(mWebView);
				mContentLayout.addView(mWebLayout);

				// The views are added before this line because the WebView has LinearLayout
				// parameters to cast only after it has been added to mWebLayout.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mWebView
						.getLayoutParams();

				linearParams.leftMargin = 0;
				linearParams.topMargin = 10;
				// The WebView gets a fixed height of 600 px, 10 px below the close button.
				linearParams.height = 600;

				mWebView.setLayoutParams(linearParams);
			}
		});
	}

	public void removeWebView() {
		// The null check makes repeated calls harmless, since the WebView is set to null at the
		// end.
		if (null != mWebView) {
			setCoco2dVisiable(true);
			mContentLayout.removeView(m_imageView);
			m_imageView.destroyDrawingCache();
			mContentLayout.removeView(mWebLayout);
			mWebLayout.destroyDrawingCache();
			// The children are removed from the container after the container leaves the root
			// frame, then the WebView is destroyed and dropped.
			mWebLayout.removeView(mWebView);
			mWebLayout.removeView(m_backButton);
			m_backButton.destroyDrawingCache();
			mWebView.destroy();
			mWebView = null;
		}
	}

	public void sendCloseMessage() {
		handler.sendEmptyMessage(CLOSE_WEBVIEW);
	}

	public void setCoco2dVisiable(boolean visiable) {
		// In partial mode the game views are never hidden, so there is nothing to restore.
		if (!bPart) {
			if (visiable) {
				mGlSurfaceView.setVisibility(View.VISIBLE);
				mEditText.setVisibility(View.VISIBLE);
			} else {
				mGlSurfaceView.setVisibility(View.GONE);
				mEditText.setVisibility(View.GONE);
			}
		}
	}

	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// The back key is handled only in full mode while a page is open: it goes back in history
		// if it can, and otherwise closes the overlay.
		if (!bPart && null != mWebView && keyCoder == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				removeWebView();
			}
		}

		// Always returns false, so the caller is never told that the key was consumed.
		return false;
	}
}
