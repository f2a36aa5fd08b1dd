/*
 * Checks three GameModel queries on small hand-built layouts: which ship owns a cell when two
 * overlap, how afloat and sunk ships are counted, and where the no-placement ring around a ship is
 * marked.
 */
package com.pelmenia.android.battleship.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameModelTest {

	@Test
	public void findShipForPointPrefersTheMisplacedShip() {
		GameModel model = GameModel.createMode(0, true);
		ShipLocator.locateHorizontal(model);
		// After locateHorizontal, ship 0 covers column 3 of row 0 and nothing covers column 4.
		assertSame(model.ships[0], model.findShipForPoint(model.points[0][3]));
		assertNull(model.findShipForPoint(model.points[0][4]));

		Ship single = model.ships[9];
		single.x = 2;
		single.y = 0;
		// The single now overlaps ship 0 at column 2. With no flag set, the single at index 9 is
		// returned there.
		assertSame(single, model.findShipForPoint(model.points[0][2]));
		model.ships[0].isIncorrectLocating = true;
		// Once ship 0 is flagged as misplaced, it wins the shared cell.
		assertSame(model.ships[0], model.findShipForPoint(model.points[0][2]));
	}

	@Test
	public void scoreCountsAfloatAndSunkShipsByLength() {
		GameModel model = GameModel.createMode(1, false);
		ShipLocator.locateShuffled(model);
		model.updateAllShipsPoints();
		// Firing every cell of ship 2 sinks it.
		for (FieldPoint p : model.ships[2].shipPoints) {
			p.isFirePerformed = true;
		}
		int[][] count = model.getShipsScoreCount();
		// Row 0 counts ships still afloat and row 1 sunk ones; ship 2 shows up in the sunk row at
		// index 2.
		assertArrayEquals(new int[] {0, 1, 1, 1, 1}, count[0]);
		assertArrayEquals(new int[] {0, 0, 1, 0, 0}, count[1]);
	}

	@Test
	public void unavailableMarksSurroundTheShipWithinTheBoard() {
		GameModel model = GameModel.createMode(0, false);
		// Ship 1 sits flat at column 7 of row 0, so its ring is clipped by the top and right edges
		// and every mark has x of at least 6 and y of at most 1.
		model.updateUnavailableLocations(ShipLocatorTest.place(model, 1, 7, 0, false));
		int marked = 0;
		for (FieldPoint[] row : model.points) {
			for (FieldPoint p : row) {
				if (p.isUnavailableLocation) {
					marked++;
					assertTrue(p.x >= 6 && p.y <= 1);
				}
			}
		}
		assertEquals(8, marked);
	}
}
