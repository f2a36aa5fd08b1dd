/*
 * Shared pause flag; when set, the computer's fire loop returns early and the game thread stops
 * after its next wait.
 */
package com.pelmenia.android.battleship.game;

public final class ThreadStatus {

	public static boolean pause = false;
}
