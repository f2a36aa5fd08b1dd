/*
 * Plays the computer strategies against a generated fleet without any UI. Level 1 must cover the
 * whole board with no repeat in a hundred shots. Level 2 must finish every fleet, never fire at a
 * cell twice, and keep each shot inside the bounds of a ship it is hunting.
 */
package com.pelmenia.android.battleship.strategy;

import static com.pelmenia.android.battleship.GameHost.fleet;
import static org.junit.Assert.*;

import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.Ship;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class StrategyTest {

	/**
	 * True while any ship is not yet killed; it drives the level-2 game loop.
	 */
	private static boolean afloat(GameModel model) {
		for (Ship ship : model.ships) {
			if (!ship.isKilled()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void level1NeverFiresTheSameCellTwice() {
		GameModel model = fleet(0, true);
		StrategyLevel1 strategy = new StrategyLevel1(model);
		Set<FieldPoint> fired = new HashSet<FieldPoint>();
		for (int i = 0; i < 100; i++) {
			// A Set add fails on a repeat; a hundred unique shots fill the 10-by-10 board, and the
			// loop below confirms every cell is marked fired.
			assertTrue(fired.add(strategy.fire()));
		}
		for (FieldPoint[] row : model.points) {
			for (FieldPoint p : row) {
				assertTrue(p.isFirePerformed);
			}
		}
	}

	@Test
	public void level2SinksAHitShipAndStaysOnTheBoard() {
		for (int game = 0; game < 20; game++) {
			GameModel model = fleet(game % 2, true);
			StrategyLevel2 strategy = new StrategyLevel2(model);
			Set<FieldPoint> fired = new HashSet<FieldPoint>();
			while (afloat(model)) {
				// Read before the shot: once the strategy has a first hit, the next shot must fall
				// within the current ship's top, bottom, left and right bounds.
				Ship hunted = strategy.firstFound == null ? null : strategy.currentShip;
				FieldPoint p = strategy.fire();
				assertTrue("fired twice at " + p, fired.add(p));
				// The test marks the cell fired itself, so isKilled and the next fire see the
				// shot.
				p.isFirePerformed = true;
				if (hunted != null) {
					assertTrue(p.y >= hunted.top && p.y <= hunted.bottom && p.x >= hunted.left
							&& p.x <= hunted.right);
				}
				if (p.isShip) {
					Ship hit = model.findShipForPoint(p);
					// A hit either finishes the ship or makes that ship the current target.
					assertTrue(hit.isKilled() || strategy.currentShip == hit);
				}
			}
			// A game can never need more than the hundred cells of the board.
			assertTrue(fired.size() <= 100);
		}
	}
}
