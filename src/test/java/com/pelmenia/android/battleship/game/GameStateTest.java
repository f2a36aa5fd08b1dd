/*
 * Checks GameState in two ways. The first test saves a running GameProcess and reads it back
 * exactly once, and the read restores status, turn, fired cells, the user's fleet and the
 * strategy's link to that fleet. The second test checks that a GameModel's text form parses back
 * to the same text and that a ship off the board is refused.
 */
package com.pelmenia.android.battleship.game;

import static com.pelmenia.android.battleship.GameHost.fleet;
import static org.junit.Assert.*;

import android.content.Context;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.strategy.StrategyLevel2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

	@Test
	public void savedGameIsReadBackOnce() {
		Context context = RuntimeEnvironment.getApplication();
		// With nothing saved, reading returns null.
		assertNull(GameState.readState(context));
		GameModel user = fleet(0, true);
		GameProcess game = new GameProcess(new StrategyLevel2(user), user, fleet(0, false));
		game.status = Constants.STATUS_STARTED;
		game.isUserTurn = false;
		// One fired cell on the opponent's board, at row 4, column 5, serves to show that cell
		// state survives the save.
		game.computerModel.points[4][5].isFirePerformed = true;
		GameState.saveState(context, game);
		assertTrue(GameState.isSaved(context));

		GameProcess read = GameState.readState(context);
		// Reading consumes the save, so isSaved is false right afterwards.
		assertFalse(GameState.isSaved(context));
		assertEquals(Constants.STATUS_STARTED, read.status);
		assertFalse(read.isUserTurn);
		assertTrue(read.computerModel.points[4][5].isFirePerformed);
		assertEquals(GameState.toString(user), GameState.toString(read.userModel));
		// The restored strategy aims at the same userModel instance the restored game holds, not
		// at a copy.
		assertSame(read.userModel, ((StrategyLevel2) read.fireStrategy).model);
	}

	@Test
	public void textFormRoundTripsAndRefusesShipsOffTheBoard() {
		GameModel model = fleet(1, true);
		model.score = 7;
		String text = GameState.toString(model);
		GameModel copy = GameState.createGameModel(text);
		// Printing the parsed copy must give back the exact same text, score included.
		assertEquals(text, GameState.toString(copy));
		assertEquals(1, copy.shipType);
		assertEquals(5, copy.ships.length);
		assertTrue(copy.points[model.ships[0].y][model.ships[0].x].isShip);

		try {
			// The test expects the ship in this text to land off the board, which must end in
			// IllegalArgumentException.
			GameState.createGameModel("0:true:0\n0:4:8:0:false;");
			fail("a ship off the board is refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
