/*
 * A plain GLSurfaceView; no renderer or engine setup happens here.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** cocos2d-x 引擎的替身（引擎本身不在此重建） */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
