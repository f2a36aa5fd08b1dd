/*
 * Provides the helpers the Robolectric game tests share. Tests call reset before each run and
 * attachScreen after the activity is set up, so drawing lands on a bitmap and turns run with
 * minimal delays. The touch helpers turn board columns and rows into pixel positions on that
 * 320x480 screen. waitUntil and waitTurnDone run the main looper while the game thread works, so
 * posted UI work is done before assertions run.
 */
package com.pelmenia.android.battleship;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.game.ThreadStatus;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.Ship;
import com.pelmenia.android.battleship.model.ShipLocator;
import com.pelmenia.android.battleship.view.GameView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests: a screen surface whose canvas draws on a 320x480 bitmap, media info
 * for the sounds, touches, and a fresh start for the app's process-wide singletons.
 */
public class GameHost {

	/** Resets the singletons that outlive a test in Robolectric's sandbox and sets media info. */
	public static void reset() throws Exception {
		Options.doKill();
		ThreadStatus.pause = false;
		// BluetoothAccess keeps its shared instance in a private static field named instance.
		// Clearing it by reflection makes the next getDefaultAccess build a new one, without a
		// handler left over from an earlier test.
		Field instance = BluetoothAccess.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Every media source reports a 200 ms length and no preparation delay, so the game's sound
		// players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Gives the game's painter a drawable screen and lets the system report the surface. */
	public static Bitmap attachScreen(GameView view) {
		Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		// Swapping the painter's holder sends all drawing to the bitmap. Setting both timeouts to
		// 1 keeps each turn from waiting out the real pauses between boards and shots.
		view.gameProcess.uiController.gamePainter.surfaceHolder = screenHolder(screen);
		view.gameProcess.BOARD_SWITCH_TIME_OUT = 1;
		view.gameProcess.FIRE_TIME_OUT = 1;
		((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder()
				.emitSurfaceChanged(0, 320, 480);
		// The surface-changed event above is what lets the game view start drawing at 320x480.
		return screen;
	}

	/** A screen surface whose canvas draws on the given bitmap. */
	public static SurfaceHolder screenHolder(Bitmap screen) {
		return new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};
	}

	public static void touch(GameView view, int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	public static void tap(GameView view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the centre of a board cell. */
	public static void tapCell(GameView view, int col, int row) {
		tap(view, cellX(col), cellY(row));
	}

	public static float cellX(int col) {
		// On this screen the board's left edge is at x 10 and cells are 30 px wide; adding 15 hits
		// the centre. For example, column 2 gives 10 + 60 + 15 = 85.
		return 10 + col * 30 + 15;
	}

	public static float cellY(int row) {
		// The board's top edge is at y 91; for example, row 3 gives 91 + 90 + 15 = 196.
		return 91 + row * 30 + 15;
	}

	public static void pressGo(GameView view) {
		// On the 320x480 screen the GO button covers the point (200, 420).
		tap(view, 200, 420);
	}

	/** A fleet placed at random, with its cells marked. */
	public static GameModel fleet(int type, boolean user) {
		GameModel model = GameModel.createMode(type, user);
		ShipLocator.locateShuffled(model);
		model.updateAllShipsPoints();
		return model;
	}

	/** Sinks every ship of the model but the last cell of its first ship, and returns that cell. */
	public static FieldPoint sinkAllButOne(GameModel model) {
		for (Ship ship : model.ships) {
			for (FieldPoint p : ship.shipPoints) {
				p.isFirePerformed = true;
			}
		}
		// Clearing the flag on the one cell leaves a single unhit cell, so one more shot ends the
		// game.
		FieldPoint last = model.ships[0].shipPoints.getLast();
		last.isFirePerformed = false;
		return last;
	}

	/** The class of the activity that the given one started last. */
	public static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Runs the main looper until the condition holds, for work done on the app's threads. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 seconds; fail throws and ends the test.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling runs whatever the game thread posted to the main thread, such as dialogs,
			// toasts or redraws, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			Thread.sleep(10);
		}
	}

	/** Waits until the game thread has played its turn and the user may touch again. */
	public static void waitTurnDone(GameView view) throws InterruptedException {
		// isRun alone can turn false before the thread has parked. Also requiring WAITING or
		// TERMINATED means the thread is no longer running game code.
		waitUntil(() -> !view.gameProcessThread.isRun
				&& (view.gameProcessThread.getState() == Thread.State.WAITING
				|| view.gameProcessThread.getState() == Thread.State.TERMINATED));
	}
}
