/*
 * Plays through the game screen under Robolectric: placement, battle, win and loss, saving and
 * restoring, and the effect of the options. start builds the activity and attaches the bitmap
 * screen from GameHost. startNewGame also dismisses the rules dialog that placement shows. fireAt
 * taps a cell twice, once to select and once to fire, then waits for the game thread. Assertions
 * that follow therefore see a finished turn, including any reply from the computer.
 */
package com.pelmenia.android.battleship.activity;

import static com.pelmenia.android.battleship.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.MainMenuAct;
import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.dialog.ContinueDialog;
import com.pelmenia.android.battleship.dialog.EndGameDialog;
import com.pelmenia.android.battleship.dialog.ExitDialog;
import com.pelmenia.android.battleship.dialog.RulesDialog;
import com.pelmenia.android.battleship.dialog.ShuffleDialog;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.game.GameProcessThread;
import com.pelmenia.android.battleship.game.GameState;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.Ship;
import com.pelmenia.android.battleship.strategy.AbstractFireStrategy;
import com.pelmenia.android.battleship.strategy.StrategyLevel1;
import com.pelmenia.android.battleship.strategy.StrategyLevel2;
import com.pelmenia.android.battleship.ui.UIController;
import com.pelmenia.android.battleship.view.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BattleShipActTest {

	private ActivityController<BattleShipAct> controller;
	private GameView view;
	/**
	 * The same GameProcess object the activity and view use, so the tests read and change live
	 * game state.
	 */
	private GameProcess game;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(BattleShipAct.class, intent).setup();
		view = (GameView) controller.get().findViewById(R.id.game_view);
		game = view.gameProcess;
		// The screen is attached only after setup, because the painter exists only once onCreate
		// has given the game its UIController.
		attachScreen(view);
	}

	private void startNewGame() {
		start(null);
		// A new game opens in placement, where onCreate shows the rules dialog; it is cancelled so
		// the test's touches reach the board.
		ShadowDialog.getLatestDialog().cancel();
	}

	private FieldPoint computerShipCell() {
		// The first cell of ships[0] is a ship cell, so a shot there is a hit.
		return game.computerModel.ships[0].shipPoints.getFirst();
	}

	private FieldPoint computerEmptyCell() {
		for (FieldPoint[] row : game.computerModel.points) {
			for (FieldPoint p : row) {
				// Returns the first cell, in row order, that holds no ship and has not been fired
				// at, or null if there is none.
				if (!p.isShip && !p.isFirePerformed) {
					return p;
				}
			}
		}
		return null;
	}

	private void fireAt(FieldPoint p) throws InterruptedException {
		// On the opponent's board the first tap selects the cell and the second tap on the same
		// cell fires.
		tapCell(view, p.x, p.y);
		tapCell(view, p.x, p.y);
		waitTurnDone(view);
	}

	@Test
	public void singleFromModeDialogOpensPlacementWithRules() {
		MainMenuAct menu = Robolectric.buildActivity(MainMenuAct.class).setup().get();
		menu.findViewById(R.id.btn_new_game).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_single).performClick();
		start(shadowOf(menu).getNextStartedActivity());

		assertEquals(Constants.STATUS_SHIP_LOCATION, game.status);
		for (Ship ship : game.userModel.ships) {
			assertTrue(ship.isLocated());
			assertFalse(ship.isIncorrectLocating);
		}
		Dialog rules = ShadowDialog.getLatestDialog();
		assertTrue(rules instanceof RulesDialog);
		assertTrue(rules.isShowing());
		// Any touch on the rules dialog closes it.
		rules.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(rules.isShowing());
	}

	@Test
	public void placementMovesTurnsMarksAndShuffles() {
		startNewGame();
		Ship first = game.userModel.ships[0];
		// The horizontal start layout puts the first ship at column 0, row 0.
		assertEquals(0, first.x);
		assertEquals(0, first.y);

		// drag one row down: the ship now touches the ship placed below it
		touch(view, MotionEvent.ACTION_DOWN, cellX(1), cellY(0));
		touch(view, MotionEvent.ACTION_MOVE, cellX(1), cellY(1));
		touch(view, MotionEvent.ACTION_UP, cellX(1), cellY(1));
		// Dragging moved the whole ship down one row. It stays horizontal and is now flagged as
		// badly placed.
		assertEquals(1, first.y);
		assertFalse(first.isVertical);
		assertTrue(first.isIncorrectLocating);

		// GO is refused while a ship is badly placed: a toast explains why and the status stays at
		// placement.
		pressGo(view);
		// Runs queued main-thread work so the toast is recorded before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(controller.get().getString(R.string.mode_location_start_alert),
				ShadowToast.getTextOfLatestToast());
		assertEquals(Constants.STATUS_SHIP_LOCATION, game.status);

		// a tap turns the ship
		tapCell(view, 0, 1);
		// Tapping one of the ship's cells at column 0, row 1 turned it vertical.
		assertTrue(first.isVertical);

		String before = GameState.toString(game.userModel);
		// On this screen, (100, 430) is the shuffle button.
		tap(view, 100, 430);
		Dialog shuffle = ShadowDialog.getLatestDialog();
		assertTrue(shuffle instanceof ShuffleDialog);
		shuffle.findViewById(R.id.btn_dialog_yes).performClick();
		// Confirming the shuffle places the whole fleet again, so its text form changes and every
		// ship ends up validly placed.
		assertNotEquals(before, GameState.toString(game.userModel));
		for (Ship ship : game.userModel.ships) {
			assertTrue(ship.isLocated());
			assertFalse(ship.isIncorrectLocating);
		}
		pressGo(view);
		assertEquals(Constants.STATUS_STARTED, game.status);
	}

	@Test
	public void battleSelectsFiresPassesTurnAndSwipes() throws Exception {
		startNewGame();
		View ad = controller.get().findViewById(R.id.ad_view);
		// The ad stays hidden during placement and is shown once the battle starts.
		assertEquals(View.INVISIBLE, ad.getVisibility());
		pressGo(view);
		assertEquals(Constants.STATUS_STARTED, game.status);
		assertEquals(View.VISIBLE, ad.getVisibility());

		// a swipe left shows the own board; the next touch only goes back
		FieldPoint hit = computerShipCell();
		// Moving from x 250 to x 100 is a left swipe. The tap that follows only switches back to
		// the opponent's board and selects nothing.
		touch(view, MotionEvent.ACTION_DOWN, 250, 200);
		touch(view, MotionEvent.ACTION_MOVE, 200, 200);
		touch(view, MotionEvent.ACTION_UP, 100, 200);
		tapCell(view, hit.x, hit.y);
		assertNull(game.prevSelectedPoint);

		tapCell(view, hit.x, hit.y);
		assertSame(hit, game.prevSelectedPoint);
		assertFalse(hit.isFirePerformed);
		tapCell(view, hit.x, hit.y);
		waitTurnDone(view);
		assertTrue(hit.isFirePerformed);
		// A hit keeps the turn with the user, and the computer's score stays 0 because it has not
		// fired.
		assertTrue(game.isUserTurn);
		assertEquals(0, game.computerModel.score);

		fireAt(computerEmptyCell());
		assertTrue(game.isUserTurn);
		int hits = 0;
		int misses = 0;
		for (FieldPoint[] row : game.userModel.points) {
			for (FieldPoint p : row) {
				if (p.isFirePerformed) {
					if (p.isShip) {
						hits++;
					} else {
						misses++;
					}
				}
			}
		}
		// After the user's miss the computer fires until its first miss. So its board shows one
		// miss, its score is its hits plus that miss, and the user's score counts the user's one
		// miss.
		assertEquals(1, misses);
		assertEquals(hits + 1, game.computerModel.score);
		assertEquals(1, game.userModel.score);
	}

	@Test
	public void computerTurnAskedBeforeTheGameThreadWaitsIsPlayed() throws Exception {
		startNewGame();
		pressGo(view);
		// as a game restored on the computer's turn: the surface asks before the thread waits
		game.isUserTurn = false;
		// A new thread and a second attachScreen send the surface change before start() is called.
		// This is the order a restored game on the computer's turn goes through.
		view.gameProcessThread = new GameProcessThread(game);
		attachScreen(view);
		view.gameProcessThread.start();
		waitTurnDone(view);
		// The turn is back with the user and the computer has a score, so the computer's move was
		// played.
		assertTrue(game.isUserTurn);
		assertTrue(game.computerModel.score > 0);
	}

	@Test
	public void winShowsEndDialogAndYesStartsNewGame() throws Exception {
		startNewGame();
		pressGo(view);
		// Every cell of the opponent's fleet but one is already hit, so this shot wins.
		fireAt(sinkAllButOne(game.computerModel));
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof EndGameDialog);
		Dialog end = ShadowDialog.getLatestDialog();
		assertEquals(Constants.STATUS_FINISHED, game.status);
		assertEquals(View.VISIBLE, end.findViewById(R.id.dlg_end_image_title_win).getVisibility());
		assertEquals(View.INVISIBLE, end.findViewById(R.id.dlg_end_image_title_lose).getVisibility());
		// The count is zero because the user fired only the winning shot; the other ship cells
		// were marked directly.
		assertEquals("Well done. Your misses: 0.",
				((TextView) end.findViewById(R.id.dlg_end_score)).getText().toString());
		end.findViewById(R.id.btn_dialog_yes).performClick();
		assertEquals(BattleShipAct.class.getName(),
				startedClass(controller.get()));
		controller.pause();
		assertFalse(GameState.isSaved(controller.get()));
	}

	@Test
	public void lossShowsEndDialogAndNoGoesToMenu() throws Exception {
		startNewGame();
		pressGo(view);
		FieldPoint last = sinkAllButOne(game.userModel);
		AbstractFireStrategy strategy = (AbstractFireStrategy) game.fireStrategy;
		// The strategy's target list is replaced so the computer's next shot hits the user's last
		// ship cell. Positions are encoded as y * 10 + x, so column 3, row 4 gives 43. The user
		// misses first so that the computer gets a turn.
		strategy.firePositions.clear();
		strategy.firePositions.add(last.y * 10 + last.x);
		fireAt(computerEmptyCell());
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof EndGameDialog);
		Dialog end = ShadowDialog.getLatestDialog();
		assertFalse(game.isUserWin());
		assertEquals(View.VISIBLE, end.findViewById(R.id.dlg_end_image_title_lose).getVisibility());
		assertEquals(View.INVISIBLE, end.findViewById(R.id.dlg_end_image_title_win).getVisibility());
		// The computer needed a single shot.
		assertEquals("Game over. Computer's shots: 1.",
				((TextView) end.findViewById(R.id.dlg_end_score)).getText().toString());
		end.findViewById(R.id.btn_dialog_no).performClick();
		assertEquals(MainMenuAct.class.getName(),
				startedClass(controller.get()));
	}

	@Test
	public void leavingSavesAndContinueRestores() throws Exception {
		startNewGame();
		pressGo(view);
		FieldPoint hit = computerShipCell();
		fireAt(hit);
		String user = GameState.toString(game.userModel);
		String computer = GameState.toString(game.computerModel);

		controller.get().onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog);
		// Yes on the exit dialog opens the menu, and the pause in the lifecycle that follows saves
		// the game, which enables Continue.
		exit.findViewById(R.id.btn_dialog_yes).performClick();
		Intent menuIntent = shadowOf(controller.get()).getNextStartedActivity();
		controller.pause().stop().destroy();
		assertEquals(MainMenuAct.class.getName(), menuIntent.getComponent().getClassName());

		MainMenuAct menu = Robolectric.buildActivity(MainMenuAct.class, menuIntent).setup().get();
		View cont = menu.findViewById(R.id.btn_continue);
		assertTrue(cont.isEnabled());
		cont.performClick();
		start(shadowOf(menu).getNextStartedActivity());
		// Restoring the game uses up the saved state, so nothing is saved until the next pause.
		assertFalse(GameState.isSaved(menu));
		assertEquals(Constants.STATUS_STARTED, game.status);
		assertTrue(game.isUserTurn);
		assertEquals(user, GameState.toString(game.userModel));
		assertEquals(computer, GameState.toString(game.computerModel));
		// The cells are rebuilt from the saved text, including the earlier shot.
		assertTrue(game.computerModel.points[hit.y][hit.x].isFirePerformed);

		// pausing and coming back offers to continue
		controller.pause().stop().restart();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ContinueDialog);
		dialog.findViewById(R.id.btn_dialog_yes).performClick();
		assertEquals(BattleShipAct.class.getName(),
				startedClass(controller.get()));
		// The pause saved the game again, so a state exists after choosing to continue.
		assertTrue(GameState.isSaved(controller.get()));
	}

	@Test
	public void optionsChooseStrategyFleetSoundAndVibration() throws Exception {
		Options options = Options.getInstance();
		// The options are set before the game starts because onCreate reads them once when it
		// builds the game.
		options.computerLevel = Constants.GAME_LEVEL_0;
		options.gameType = 1;
		options.sound = false;
		options.vibrate = false;
		startNewGame();
		assertTrue(game.fireStrategy instanceof StrategyLevel1);
		// Fleet type 1 gives 5 ships per side; type 0 gives 10.
		assertEquals(5, game.userModel.ships.length);
		assertEquals(5, game.computerModel.ships.length);
		pressGo(view);
		fireAt(computerShipCell());
		// With sound off the hit sound's player is never started, and with vibration off the
		// vibrator records 0 ms.
		assertFalse(isPlaying(game.uiController, "firePlayer1"));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		controller.pause().destroy();
		// Clearing the saved state makes the second start build a new game instead of restoring
		// the first one.
		GameState.clearState(controller.get());

		options.computerLevel = Constants.GAME_LEVEL_2;
		options.gameType = 0;
		options.sound = true;
		options.vibrate = true;
		startNewGame();
		assertTrue(game.fireStrategy instanceof StrategyLevel2);
		assertEquals(10, game.userModel.ships.length);
		pressGo(view);
		fireAt(computerShipCell());
		assertTrue(isPlaying(game.uiController, "firePlayer1"));
		// Runs the looper until the 100 ms vibration from the hit is recorded.
		waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 100);
	}

	private static boolean isPlaying(UIController ui, String player) throws Exception {
		// UIController keeps its media players in private fields; the shadow player's state shows
		// whether the named player was started.
		Field field = UIController.class.getDeclaredField(player);
		field.setAccessible(true);
		return org.robolectric.shadow.api.Shadow.<ShadowMediaPlayer>extract(field.get(ui)).getState()
				== ShadowMediaPlayer.State.STARTED;
	}
}
