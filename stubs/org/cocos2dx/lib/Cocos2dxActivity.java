package org.cocos2dx.lib;

import android.app.Activity;

/** cocos2d-x 引擎的替身（引擎本身不在此重建） */
public class Cocos2dxActivity extends Activity {
}
