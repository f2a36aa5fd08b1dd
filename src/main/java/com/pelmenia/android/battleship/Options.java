/*
 * Process-wide settings singleton: load reads the level, game type, sound, vibrate and top score
 * from SharedPreferences and keeps them for later saves. gameMode lives only in memory and is
 * never persisted.
 */
package com.pelmenia.android.battleship;

import android.content.SharedPreferences;
import android.util.Log;

public class Options {
	private static Options options;

	public int computerLevel = 1;
	public int gameType = 0;
	public boolean vibrate = true;
	public boolean sound = true;

	/**
	 * Set only by load, so save and updateTopScore need load to have run first.
	 */
	private SharedPreferences pref;

	public int topScore = 0;
	
	public int gameMode = 0;

	private Options() {

	}

	public static Options getInstance() {
		if (options == null) {
			options = new Options();
		}
		return options;
	}

	public void load(SharedPreferences pref) {
		this.pref = pref;

		computerLevel = pref.getInt("computerLevel", 1);
		gameType = pref.getInt("gameType", 0);
		sound = pref.getBoolean("sound", true);
		vibrate = pref.getBoolean("vibrate", true);
		topScore = pref.getInt("topScore", 0);

	}

	public void save() {
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putInt("computerLevel", computerLevel);
		prefEdit.putInt("gameType", gameType);
		prefEdit.putBoolean("sound", sound);
		prefEdit.putBoolean("vibrate", vibrate);
		prefEdit.putInt("topScore", topScore);
		prefEdit.commit();
	}

	/**
	 * Drops the singleton; the next getInstance returns defaults until load runs again.
	 */
	public static void doKill() {
		if (Constants.debug) {
		  Log.d(Constants.TAG, "doKill");
		}
		options = null;
	}

	public void updateTopScore(int score) {
		// Saves only when the score is strictly higher, so an equal or lower score writes nothing.
		if (topScore < score) {
			topScore = score;
			save();
		}

	}

	public boolean isSingleGameMode() {
		return gameMode == Constants.MODE_SINGLE;
	}
}
