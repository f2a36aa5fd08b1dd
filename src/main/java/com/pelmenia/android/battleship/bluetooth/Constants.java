/*
 * Holds the tag that BluetoothAccessImpl passes to each of its Log calls.
 */
package com.pelmenia.android.battleship.bluetooth;

public class Constants {
	/**
	 * Debugging tag.
	 */
	public static String TAG = "RDGBattleShip";
}
