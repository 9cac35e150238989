/*
 * Game activity that stacks the input box and the GL view in one frame, hands both views and the
 * frame to WebBrowseProxy, and sends key presses there. It keeps itself in a static field so that
 * showMessage can post toasts from any thread. PayProxy is released when the activity is
 * destroyed.
 */
package com.welnotor.jni;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welnotor.util.PayProxy;
import com.welnotor.util.WebBrowseProxy;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 游戏主界面
 */
public class JniHelper extends Cocos2dxActivity {
	private static JniHelper mInstance = null;

	public static JniHelper instance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else uses instance() or showMessage, because both read mInstance,
		// which stays null until onCreate runs.
		mInstance = this;

		// 游戏的界面：输入框和GL视图
		FrameLayout framelayout = new FrameLayout(this);
		Cocos2dxEditText editText = new Cocos2dxEditText(this);
		Cocos2dxGLSurfaceView surfaceView = new Cocos2dxGLSurfaceView(this);
		framelayout.addView(editText);
		// Added second, so the GL view sits at child index 1, above the edit box at index 0.
		framelayout.addView(surfaceView);
		setContentView(framelayout);

		WebBrowseProxy.instance().onCreateLayout(surfaceView, editText, framelayout);
	}

	/**
	 * 进度框：0为提交订单，2为等待到账
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		// Any id other than 2, such as 0, shows the submitting-order text.
		dialog.setMessage(id == 2 ? "正在等待到账..." : "正在提交订单...");
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	protected void onDestroy() {
		PayProxy.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// WebBrowseProxy's answer decides alone whether the key is consumed; super.onKeyDown is
		// never called.
		return WebBrowseProxy.instance().onKeyDown(keyCode, event);
	}

	/**
	 * 提示信息（可在任意线程调用）
	 * @param msg			提示内容
	 */
	public static void showMessage(final String msg) {
		mInstance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mInstance, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
