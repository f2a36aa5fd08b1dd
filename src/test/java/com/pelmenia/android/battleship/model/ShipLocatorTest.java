/*
 * Exercises ShipLocator's rules on hand-placed ships: a ship must stay inside the 10-by-10 board
 * and keep at least one cell away from the others, corners included. Moves go one cell at a time
 * and stop at the edge. Rotation pivots on the tapped cell, and validation flags only ships that
 * touch. A shuffle test repeats random placement fifty times and checks bounds and that no two
 * ships intersect.
 */
package com.pelmenia.android.battleship.model;

import static org.junit.Assert.*;

import com.pelmenia.android.battleship.Constants;

import org.junit.Test;

public class ShipLocatorTest {

	/**
	 * Sets position and orientation, then refreshes the ship's bounding rectangle, which must
	 * follow any change to x, y or isVertical before other ships are checked against it.
	 */
	static Ship place(GameModel model, int id, int x, int y, boolean vertical) {
		Ship ship = model.ships[id];
		ship.x = x;
		ship.y = y;
		ship.isVertical = vertical;
		GameModel.updateShipDimensionRect(ship);
		return ship;
	}

	@Test
	public void acceptablePlaceKeepsShipsOnBoardAndApart() {
		GameModel model = GameModel.createMode(0, true);
		Ship four = model.ships[0];
		four.x = 7;
		four.y = 0;
		// Starting at column 7, ship 0 runs past column 9; at column 6 it fits, and standing
		// upright from row 7 it runs off the bottom.
		assertFalse(ShipLocator.isAcceptablePlace(four, model));
		four.x = 6;
		assertTrue(ShipLocator.isAcceptablePlace(four, model));
		four.isVertical = true;
		four.y = 7;
		assertFalse(ShipLocator.isAcceptablePlace(four, model));

		place(model, 1, 2, 2, false);
		Ship single = model.ships[9];
		single.x = 5;
		single.y = 3;
		// The single at (5, 3) touches ship 1, placed at (2, 2), only at a corner and is still
		// refused; one column further right it is free.
		assertFalse("touching a corner", ShipLocator.isAcceptablePlace(single, model));
		single.x = 6;
		assertTrue(ShipLocator.isAcceptablePlace(single, model));
	}

	@Test
	public void moveStepsOneCellAndStopsAtTheEdge() {
		GameModel model = GameModel.createMode(0, true);
		Ship ship = place(model, 0, 0, 0, false);
		assertTrue(ShipLocator.moveToPoint(ship, Constants.DIRECTION_DOWN, model));
		assertEquals(1, ship.y);
		assertTrue(ShipLocator.moveToPoint(ship, Constants.DIRECTION_RIGHT, model));
		assertEquals(1, ship.x);
		assertTrue(ShipLocator.moveToPoint(ship, Constants.DIRECTION_UP, model));
		assertTrue(ShipLocator.moveToPoint(ship, Constants.DIRECTION_UP, model));
		assertEquals(0, ship.y);
		// A nine-cell move to the right stops where ship 0 meets the edge, at x 6.
		ShipLocator.moveToPoint(ship, Constants.DIRECTION_RIGHT, 9, model);
		assertEquals(6, ship.x);
		// An undefined direction moves nothing and returns false.
		assertFalse(ShipLocator.moveToPoint(ship, Constants.DIRECTION_UNDEFINED, model));
	}

	@Test
	public void rotateTurnsAroundTheTappedCellAndKeepsOnBoard() {
		GameModel model = GameModel.createMode(0, true);
		Ship ship = place(model, 1, 2, 5, false);
		// Ship 1 lies at (2, 5) and turns about the tapped cell (4, 5), so that cell still belongs
		// to it once it stands upright.
		ShipLocator.rotateShip(model.points[5][4], ship, model);
		assertTrue(ship.isVertical);
		assertTrue(ship.isShipPoint(model.points[5][4]));

		ship = place(model, 0, 6, 8, false);
		// Turned upright at row 8, the ship would run off the bottom, so it is lifted to row 6 and
		// keeps its column.
		ShipLocator.rotateShip(model.points[8][6], ship, model);
		assertTrue(ship.isVertical);
		assertEquals(6, ship.x);
		assertEquals(6, ship.y);
	}

	@Test
	public void validateMarksTouchingShipsOnly() {
		GameModel model = GameModel.createMode(1, true);
		for (int i = 0; i < 5; i++) {
			// Five ships at column 0 in rows 0, 2, 4, 6 and 8, with an empty row between each
			// pair.
			place(model, i, 0, i * 2, false);
		}
		ShipLocator.validateShips(model);
		for (Ship ship : model.ships) {
			assertFalse(ship.isIncorrectLocating);
		}
		// One step up puts ship 4 next to ship 3. The move flags both without a separate
		// validateShips call, and ship 2 stays clear.
		ShipLocator.moveToPoint(model.ships[4], Constants.DIRECTION_UP, model);
		assertTrue(model.ships[4].isIncorrectLocating);
		assertTrue(model.ships[3].isIncorrectLocating);
		assertFalse(model.ships[2].isIncorrectLocating);
	}

	@Test
	public void shufflePlacesEveryShipWithoutContact() {
		for (int round = 0; round < 50; round++) {
			// Fifty rounds alternate between modes 0 and 1.
			GameModel model = GameModel.createMode(round % 2, false);
			ShipLocator.locateShuffled(model);
			for (Ship ship : model.ships) {
				assertTrue(ship.isLocated());
				assertTrue(ship.y >= 0 && ship.x >= 0);
				// The ship's far end along its length must stay within the ten columns or rows.
				assertTrue((ship.isVertical ? ship.y : ship.x) + ship.length <= 10);
				for (Ship other : model.ships) {
					assertTrue(ship == other || !GameModel.intersects(other, ship));
				}
			}
			model.updateAllShipsPoints();
		}
	}
}
