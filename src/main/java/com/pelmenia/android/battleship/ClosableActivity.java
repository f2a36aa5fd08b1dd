/*
 * Base activity that consumes the Back key on press and finishes the activity on release, leaving
 * every other key to the default Activity handling.
 */
package com.pelmenia.android.battleship;

import android.app.Activity;
import android.view.KeyEvent;

public abstract class ClosableActivity extends Activity {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// The Back press is swallowed here so that closing happens once, on release, in onKeyUp.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
