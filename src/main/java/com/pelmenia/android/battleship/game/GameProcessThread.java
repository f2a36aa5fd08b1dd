package com.pelmenia.android.battleship.game;

import android.util.Log;

import com.pelmenia.android.battleship.Constants;

/**
 * Runs fire turns one at a time; each turn starts only when another thread sets isRun and
 * notifies this thread object.
 */
public class GameProcessThread extends Thread {
	
	public GameProcess gameProcess;
	
	public boolean stop = false;
	
	public boolean isRun = false;
	
	public GameProcessThread(GameProcess gameProcess) {
		this.gameProcess = gameProcess;
		this.setName("GameThread-" + System.currentTimeMillis());
	}
	
	/**
	 * Waits for a fire signal, then plays fire turns until the game is stopped.
	 */
	public void run() {
		// The first turn also waits for a request, so starting the thread does not fire.
		waitForFire();
		
		while (!stop) {
			isRun = true;
			try {
				gameProcess.perforFireTurn();
			} catch (Exception e) {
				if (Constants.debug) Log.d(Constants.TAG, "unexpected stop.", e);
			}
			isRun = false;
			if (gameProcess.status == Constants.STATUS_FINISHED) {
				stop = true;
			} else {
				waitForFire();
				
				if (ThreadStatus.pause) {
					stop = true;
				}
			}
		}
	}
	
	private void waitForFire() {
		synchronized(this) {
			try {
				// isRun is the request itself, so a request made before this wait is not lost and
				// a spurious wakeup does not fire.
				while (!isRun) {
					wait();
				}
			} catch (InterruptedException e) {
				if (Constants.debug) Log.e(Constants.TAG, "Exception happen during wait.", e);
			}
		}
	}
}
