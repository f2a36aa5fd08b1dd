/*
 * Checks what GamePainter draws by rendering it into a real ARGB bitmap, which Robolectric's
 * native graphics mode allows, and then reading single pixels. Pixel positions are computed from
 * the layout the assertions assume: a board starting at (10, 91) with 30-pixel cells. The first
 * test compares the same board drawn at two computer levels. The second test feeds the painter's
 * cache two games in a row and draws only the second.
 */
package com.pelmenia.android.battleship.ui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.GameHost;
import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.Ship;
import com.pelmenia.android.battleship.model.ShipLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePainterTest {

	/** Paints the computer's board with a sunk ship at (0,8) and returns the pixel right of it. */
	private int markBesideSunkShip(int level) {
		// This runs before computerLevel is assigned, so whatever doKill resets cannot undo the
		// level set for this call.
		Options.doKill();
		Options.getInstance().computerLevel = level;
		// There is no screen holder here, because this path draws through the explicit Canvas on
		// the later draw call.
		GamePainter painter = new GamePainter(RuntimeEnvironment.getApplication(), null);
		GameModel model = GameModel.createMode(1, false);
		for (int i = 0; i < model.ships.length; i++) {
			Ship ship = model.ships[i];
			ship.x = 0;
			// Ships go on every other row (0, 2, 4, …) so no two touch, and ships[4] lands on row
			// 8.
			ship.y = i * 2;
			GameModel.updateShipDimensionRect(ship);
		}
		model.updateAllShipsPoints();
		Ship sunk = model.ships[4];
		for (FieldPoint p : sunk.shipPoints) {
			p.isFirePerformed = true;
		}
		// This marks the cells around the sunk ship, and the level decides whether those marks are
		// drawn.
		model.updateUnavailableLocations(sunk);
		Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		painter.draw(new Canvas(screen), model, Constants.STATUS_STARTED, -1);
		// This samples the centre of column 2, row 8: (10+60+15, 91+240+15) = (85, 346).
		return screen.getPixel(10 + 2 * 30 + 15, 91 + 8 * 30 + 15);
	}

	@Test
	public void hardestLevelHidesTheMarksAroundSunkShips() {
		int shown = markBesideSunkShip(1);
		int hidden = markBesideSunkShip(2);
		// At level 2 the cell must have this exact colour, and at level 1 it must differ.
		assertEquals(0xFF3F8F88, hidden);
		assertNotEquals(hidden, shown);
	}

	@Test
	public void nextGameShowsOnlyItsOwnMarksAndEachHitInItsCell() {
		Options.doKill();
		Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		// The screen holder lets draw(model, …) paint straight into the bitmap without a Canvas
		// argument.
		GamePainter painter = new GamePainter(RuntimeEnvironment.getApplication(), GameHost.screenHolder(screen));
		// first game: the classic fleet, sunk but one cell, with hits in the top row
		GameModel first = GameModel.createMode(0, false);
		ShipLocator.locateHorizontal(first);
		first.updateAllShipsPoints();
		GameHost.sinkAllButOne(first);
		painter.updateCache(first, Constants.STATUS_STARTED);

		// next game: five ships and one hit at (0,2)
		GameModel next = GameModel.createMode(1, false);
		ShipLocator.locateHorizontal(next);
		next.updateAllShipsPoints();
		next.points[2][0].isFirePerformed = true;
		painter.updateCache(next, Constants.STATUS_STARTED);
		painter.draw(next, Constants.STATUS_STARTED, -1);

		int background = screen.getPixel(0, 0);
		// (25, 80) lies above the board, (9, 100) to its left and (282, 470) below it, so no
		// leftover of the first game may show there.
		assertEquals(background, screen.getPixel(25, 80));
		assertEquals(background, screen.getPixel(9, 100));
		assertEquals(background, screen.getPixel(282, 470));
		int board = screen.getPixel(10 + 9 * 30 + 15, 91 + 9 * 30 + 15);
		assertNotEquals(background, board);
		// The point (25, 146) is in row 1, five pixels above row 2, so the hit at row 2 must not
		// spill out of its own cell.
		assertEquals(board, screen.getPixel(25, 91 + 30 + 25));
		assertNotEquals(board, screen.getPixel(25, 91 + 2 * 30 + 15));
	}
}
