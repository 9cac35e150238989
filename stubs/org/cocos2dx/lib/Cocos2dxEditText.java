/*
 * A plain EditText with nothing added.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

/** cocos2d-x 引擎的替身（引擎本身不在此重建） */
public class Cocos2dxEditText extends EditText {
	public Cocos2dxEditText(Context context) {
		super(context);
	}
}
