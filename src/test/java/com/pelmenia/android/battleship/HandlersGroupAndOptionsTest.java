package com.pelmenia.android.battleship;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandlersGroupAndOptionsTest {

	private int received;

	@Test
	public void eachRegisteredHandlerGetsTheMessageOnce() {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received += msg.what;
			}
		};
		HandlersGroup group = HandlersGroup.getInstance();
		group.registerHandler(handler);
		group.registerHandler(handler);
		group.propagateMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, received);
		group.unRegisterHandler(handler);
		group.propagateMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, received);
	}

	@Test
	public void topScoreIsStoredOnlyWhenBeaten() {
		SharedPreferences pref = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE);
		Options.doKill();
		Options options = Options.getInstance();
		options.load(pref);
		options.updateTopScore(12);
		assertEquals(12, pref.getInt("topScore", 0));
		options.updateTopScore(5);
		assertEquals(12, options.topScore);
		assertEquals(12, pref.getInt("topScore", 0));
	}
}
