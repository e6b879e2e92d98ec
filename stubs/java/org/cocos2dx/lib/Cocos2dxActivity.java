package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the cocos2d-x engine's activity. The engine's GL thread is not here: work handed
 * to runOnGLThread runs on the activity's main looper instead.
 */
public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		new Handler(getMainLooper()).post(runnable);
	}
}
