package com.pelmenia.android.battleship.model;

import com.pelmenia.android.battleship.utils.RandomUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class ShipLocator {

    /**
     * Places each ship at the first acceptable cell in row-major order. Ships that fit nowhere
     * keep x = -1.
     */
    public static void locateHorizontal(GameModel model) {
        for (Ship ship : model.ships) {
            for (int y = 0; y < model.points.length; y++) {
                for (int x = 0; x < model.points[y].length; x++) {
                    ship.y = y;
                    ship.x = x;
                    if (isAcceptablePlace(ship, model)) {
                        ship.y = y;
                        ship.x = x;
                        GameModel.updateShipDimensionRect(ship);
                        break; // finish location
                    } else {
                        // Reset x so isLocated stays false and the row loop keeps going.
                        ship.x = -1; // do new attempt
                    }
                }
                // Stop searching once the ship is placed
                if(ship.isLocated()){
                   break;
                }
            }
        }
    }

    public static void locateShuffled(GameModel model) {
        LinkedHashSet<Integer> locations = new LinkedHashSet<Integer>(100);
        // Populates 100 random cell codes. Each code n is the cell x = n % 10, y = n / 10, e.g. 47
        // gives x=7, y=4.
        RandomUtils.populateWithRamdomValues(locations, 100, 100);

        LinkedList<Boolean> rotations = new LinkedList<Boolean>();
        // Only six random orientations are drawn. nextValue throws NoSuchElementException if more
        // than six ships have length > 1.
        RandomUtils.populateWithRamdomBoolean(rotations, 6);

        for (Ship ship : model.ships) {

            // Initiate Ship rotation randomly
            if (ship.length > 1) {
                ship.isVertical = nextValue(rotations);
            }

            // Tries every cell in the set's random order. If none is acceptable, the ship stays
            // unplaced with x = -1.
            for (Integer currentLocation : locations) {
                ship.x = currentLocation % 10;
                ship.y = currentLocation / 10;
                if (isAcceptablePlace(ship, model)) {
                    GameModel.updateShipDimensionRect(ship);
                    break; // ship is located correctly
                } else {
                    ship.x = -1;
                }
            }
        }
    }

    /**
     * @param Ship to be tested
     * @param model, to check already placed ships
     * @return true if ship can be placed here
     */
    public static boolean isAcceptablePlace(Ship testShip, GameModel model) {
        // Validate boundaries
        if (testShip.isVertical && (testShip.y + testShip.length) > 10) {
            return false;
        }
        if (!testShip.isVertical && (testShip.x + testShip.length) > 10) {
            return false;
        }

        // Check intersections with already placed ships
        for (Ship ship : model.ships) {
            // Unplaced ships are skipped, so the order of placement matters.
            if (!ship.isLocated() || ship.id == testShip.id) {
                continue;
            }

            if (GameModel.intersects(ship, testShip)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Single-step move.
     */
    public static boolean moveToPoint(Ship ship, int direction, GameModel model) {
        return moveToPoint(ship, direction, 1, model);
    }

    /**
     * Moves the ship, keeps it on the board and revalidates all ships.
     * 
     * @param Ship
     *        to be moved
     * @param Direction
     *        1 up, -1 down, 2 right, -2 left
     * @param step
     *        step to move
     * @param model
     * @return true if the direction was recognised
     */
    public static boolean moveToPoint(Ship ship,
                                        int direction,
                                        int step,
                                        GameModel model) {
        boolean result = false;
        if (ship != null) {
            switch (direction) {
                // Direction 1 moves up, toward a smaller y.
                case 1: {
                    ship.y -= step;
                    result = true;
                    break;
                }
                case -1: {
                    ship.y += step;
                    result = true;
                    break;
                }
                case 2: {
                    ship.x += step;
                    result = true;
                    break;
                }
                case -2: {
                    ship.x -= step;
                    result = true;
                    break;
                }
            }
            // Update ship placement edges
            allignShipToBoard(ship);
            GameModel.updateShipDimensionRect(ship);
            validateShips(model);
        }
        return result;
    }

    public static void rotateShip(FieldPoint selectedPoint,
                                    Ship ship,
                                    GameModel model) {
        // When rotating ship in point other than topLeft
        // we should align ship to it
        int moveSteps = 0;
        // Distance from the ship's origin to the tapped cell. Only one term is non-zero, because
        // the tap lies on the ship.
        moveSteps += selectedPoint.x - ship.x;
        moveSteps += selectedPoint.y - ship.y;

        // Hold point to rotate
        if (moveSteps > 0) {
            // Here we are going to rotate a ship within
            // selected point
            if (ship.isVertical) {
                moveSteps = -moveSteps;
            }
            // Moves up then right by the same amount, so a horizontal ship tapped at offset 2 ends
            // with its origin 2 above the tapped cell. After the flip, the ship passes through
            // that cell. Each call also revalidates all ships.
            moveToPoint(ship, 1, moveSteps, model);
            moveToPoint(ship, 2, moveSteps, model);
        }
        ship.isVertical = !ship.isVertical;
        allignShipToBoard(ship);
        GameModel.updateShipDimensionRect(ship);
        validateShips(model);
    }
    
    /**
     * Do not allow ship to be moved outside of the board 
     * */
    public static void allignShipToBoard(Ship ship){
        if (ship.x < 0) {
            ship.x = 0;
        }
        if (ship.y < 0) {
            ship.y = 0;
        }
        if (ship.isVertical) {
            if (ship.x > 9) {
                ship.x = 9;
            }
            // Uses > 9 rather than > 10, so a ship ending exactly at the last cell is also reset
            // to 10 - length. The result is the same.
            if ((ship.y + ship.length) > 9) {
                ship.y = 10 - ship.length;
            }
        } else {
            if ((ship.x + ship.length) > 9) {
                ship.x = 10 - ship.length;
            }
            if (ship.y > 9) {
                ship.y = 9;
            }
        }
    }

    /**
     * Marks every ship that intersects another ship as incorrectly located.
     */
    public static void validateShips(GameModel model) {
        for (Ship test : model.ships) {
            // Every ship is re-evaluated, so a flag from an earlier move is cleared when the
            // conflict is gone.
            test.isIncorrectLocating = false;
            for (Ship ship : model.ships) {
                if (test.id == ship.id) {
                    continue;
                }
                if (GameModel.intersects(ship, test)) {
                    test.isIncorrectLocating = true;
                    break;
                }
            }
        }
    }

    /**
     * Consumes the first value; throws NoSuchElementException when the list is empty.
     */
    private static boolean nextValue(LinkedList<Boolean> values) {
        Iterator<Boolean> it = values.iterator();
        boolean value = it.next();
        it.remove();
        return value;
    }

}
