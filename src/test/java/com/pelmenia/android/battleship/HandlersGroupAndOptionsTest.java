/*
 * Checks two things. HandlersGroup delivers a message once per handler however often that handler
 * was registered, and stops after the handler is removed. Options keeps the highest score through
 * a reload and a save from the options screen, and writes a new score only when it is higher.
 */
package com.pelmenia.android.battleship;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelmenia.android.battleship.activity.OptionsAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
				// Adding msg.what counts deliveries: two registrations and one message of 3 must
				// give 3, not 6.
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
	public void topScoreSurvivesRestartAndIsStoredOnlyWhenBeaten() {
		SharedPreferences pref = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE);
		pref.edit().putInt("topScore", 20).commit();
		Options.doKill();
		Options options = Options.getInstance();
		options.load(pref);
		// Saving the options form must leave the stored topScore of 20 untouched.
		Robolectric.buildActivity(OptionsAct.class).setup().get().findViewById(R.id.btn_save).performClick();
		assertEquals(20, pref.getInt("topScore", 0));
		// A lower score of 5 leaves both the field and the stored value at 20, while 30 is written
		// through.
		options.updateTopScore(5);
		assertEquals(20, options.topScore);
		assertEquals(20, pref.getInt("topScore", 0));
		options.updateTopScore(30);
		assertEquals(30, pref.getInt("topScore", 0));
	}
}
