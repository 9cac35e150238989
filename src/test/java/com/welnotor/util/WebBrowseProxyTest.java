/*
 * Checks WebBrowseProxy inside the game activity. Opening a page hides the GL view and adds two
 * views, and the back button or back key removes them again. A bare file name loads from the app
 * assets, and openWebBrowse starts an ACTION_VIEW intent.
 */
package com.welnotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnotor.jni.JniHelper;

@RunWith(RobolectricTestRunner.class)
public class WebBrowseProxyTest {
	private JniHelper activity;

	@Before
	public void startGame() {
		// Cleared so that instance() builds a fresh proxy bound to this test's activity views in
		// onCreate.
		WebBrowseProxy.mProxy = null;
		activity = Robolectric.buildActivity(JniHelper.class).setup().get();
	}

	@Test
	public void webViewShowsOverTheGameAndCloses() {
		// content's first child is JniHelper's frame, with the edit box at index 0 and the GL view
		// at index 1.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		View game = content.getChildAt(1);
		WebBrowseProxy proxy = WebBrowseProxy.instance();

		proxy.openWebView("http://game.test/notice.html");
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, game.getVisibility());
		// Two views are added above the edit box and GL view while the page is shown.
		assertEquals(4, content.getChildCount());
		assertEquals("http://game.test/notice.html", shadowOf(proxy.mWebView).getLastLoadedUrl());
		proxy.m_backButton.performClick();
		assertEquals(View.VISIBLE, game.getVisibility());
		assertEquals(2, content.getChildCount());

		proxy.openWebView("notice.html");
		ShadowLooper.idleMainLooper();
		assertEquals("file:///android_asset/notice.html", shadowOf(proxy.mWebView).getLastLoadedUrl());
		// The back key closes the page through JniHelper.onKeyDown, and the activity is not
		// finished.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, content.getChildCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void browserOpensTheUrl() {
		WebBrowseProxy.instance().openWebBrowse("http://game.test/");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://game.test/", intent.getDataString());
	}
}
