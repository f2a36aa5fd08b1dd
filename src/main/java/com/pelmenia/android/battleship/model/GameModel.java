/*
 * Holds one player's board: a 10x10 grid of FieldPoint cells indexed [y][x], the fleet of Ship
 * objects, the score and the fleet type. createMode builds the model and fills the fleet. Once a
 * ship has coordinates, updateShipDimensionRect computes its clearance rectangle and
 * updateShipPoints links it to the grid cells it covers. intersects tests a candidate ship against
 * that rectangle, and updateUnavailableLocations marks the rectangle on the grid.
 */
package com.pelmenia.android.battleship.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Game Model Class to keep game score, field size and ship location(s)
 */
public class GameModel implements Serializable {

    private static final long serialVersionUID = -1051481247316821176L;
    public FieldPoint[][] points;
    public Ship[] ships;
    public int score; // current score
    public final int shipType; // type of fleet
    public boolean isUserModel; // if user or computer model

    public GameModel(int shipType, boolean isUserModel) {
        points = new FieldPoint[10][10];
        this.shipType = shipType;
        this.isUserModel = isUserModel;
        // fleet type 0 has ten ships, any other five
        if (shipType == 0) {
            ships = new Ship[10];
        } else {
            ships = new Ship[5];
        }

        for (int y = 0; y < points.length; y++) {
            for (int x = 0; x < points[y].length; x++) {
                points[y][x] = new FieldPoint(x, y);
            }
        }
    }

    /**
     * Ids equal array indexes. Type 0 gives lengths 4,3,3,2,2,2,1,1,1,1 (20 cells); type 1 gives
     * 5,4,3,3,2 (17 cells). Any other type leaves the five slots null.
     */
    public static GameModel createMode(int shipType, boolean isUserModel) {
        GameModel model = new GameModel(shipType, isUserModel);
        switch (shipType) {
            case 0: {
                int i = 0;
                model.ships[i] = new Ship(4, i);
                for (int k = 0; k < 2; k++) {
                    i++;
                    model.ships[i] = new Ship(3, i);
                }
                for (int k = 0; k < 3; k++) {
                    i++;
                    model.ships[i] = new Ship(2, i);
                }
                for (int k = 0; k < 4; k++) {
                    i++;
                    model.ships[i] = new Ship(1, i);
                }
                break;
            }
            case 1: {
                int i = 0;
                model.ships[i] = new Ship(5, i);

                i++;
                model.ships[i] = new Ship(4, i);

                for (int k = 0; k < 2; k++) {
                    i++;
                    model.ships[i] = new Ship(3, i);
                }

                i++;
                model.ships[i] = new Ship(2, i);
                break;
            }
        }
        return model;
    }

    /**
     * Returns the last ship in array order that covers the point, but an incorrectly located ship
     * covering it stops the scan and wins; null if none covers it. Coverage comes from x, y and
     * length, not shipPoints.
     */
    public Ship findShipForPoint(FieldPoint point) {
        List<Ship> selectedShips = new LinkedList<Ship>();
        for (Ship currShip : ships) {
            if (currShip.isShipPoint(point)) {
                selectedShips.add(currShip);
                if (currShip.isIncorrectLocating) {
                    // return the one ship that cannot be located
                    break;
                }
            }
        }
        if (selectedShips != null && selectedShips.isEmpty()) {
            return null;
        }
        return selectedShips.get(selectedShips.size() - 1);
    }

    /**
     * Clears the ship's previous cells, then marks length cells rightward or downward from (x,y).
     * E.g. horizontal length 3 at x=7, y=2 takes points[2][7..9]; the ship must lie inside the
     * board.
     */
    public void updateShipPoints(Ship ship) {
        FieldPoint shipPoint;

        resetShipPoints(ship);

        for (int i = 0; i < ship.length; i++) {
            if (!ship.isVertical) {
                shipPoint = points[ship.y][ship.x + i];
            } else {
                shipPoint = points[ship.y + i][ship.x];
            }
            shipPoint.isShip = true;
            ship.shipPoints.add(shipPoint);
        }
    }
    
    public void updateAllShipsPoints() {
        for (Ship ship : ships) {
            updateShipPoints(ship);
        }
    }

    /**
     * x = -1 makes isLocated false again; every cell flag is cleared, while score and the fleet
     * array stay.
     */
    public void resetAll() {
        for (Ship ship : ships) {
            ship.isVertical = false;
            ship.isIncorrectLocating = false;
            ship.isMoving = false;
            ship.isRotating = false;
            ship.shipPoints.clear();
            ship.x = -1;
            ship.y = -1;
            ship.top = -1;
            ship.left = -1;
            ship.bottom = -1;
            ship.right = -1;
        }

        for (int i = 0; i < points.length; i++) {
            for (int j = 0; j < points[i].length; j++) {
                points[i][j].isFirePerformed = false;
                points[i][j].isShip = false;
                points[i][j].isUserSelected = false;
                points[i][j].isUnavailableLocation = false;
            }
        }
    }

    /**
     * Clears all flags, including fire and unavailable marks, on the ship's own cells only;
     * neighbouring cells keep theirs.
     */
    public void resetShipPoints(Ship ship) {
        for (FieldPoint sp : ship.shipPoints) {
            sp.isFirePerformed = false;
            sp.isShip = false;
            sp.isUserSelected = false;
            sp.isUnavailableLocation = false;
        }
        ship.shipPoints.clear();
    }

    public Ship getMovingShip() {
        for (Ship ship : ships) {
            if (ship.isMoving) {
                return ship;
            }
        }
        return null;
    }

    public Ship getRotatingShip() {
        for (Ship ship : ships) {
            if (ship.isRotating) {
                return ship;
            }
        }
        return null;
    }

    /**
     * @return two dim array [int][length] -> [0][shipLength] active ships ->
     *         [1][shipLength] killed ships
     */
    public int[][] getShipsScoreCount() {
        // Counts are indexed by length - 1. E.g. fleet 0 fully alive gives row 0 =
        // [4,3,2,1,0,...]. A ship with empty shipPoints counts as killed, since isKilled finds no
        // unfired cell.
        int[][] shipsCounter = new int[2][ships.length];
        for (Ship ship : ships) {
            if (!ship.isKilled()) {
                shipsCounter[0][ship.length - 1]++;
            } else {
                shipsCounter[1][ship.length - 1]++;
            }
        }

        return shipsCounter;
    }

    /**
     * Compute and update ship's intersection dimensions (rectangular area) 
     * @param Ship
     */
    public static void updateShipDimensionRect(Ship ship) {
        // Footprint plus a one-cell margin, clamped to 0..9. E.g. length 3 at x=2, y=4 gives top
        // 3, bottom 5, left 1, right 5 horizontally, and top 3, bottom 7, left 1, right 3
        // vertically.
        ship.top = ship.y - 1;
        if (ship.top < 0) {
            ship.top = 0;
        }
        ship.bottom = ship.y + 1;
        if (ship.isVertical) {
            ship.bottom = ship.y + ship.length;
        }
        if (ship.bottom > 9) {
            ship.bottom = 9;
        }

        ship.left = ship.x - 1;
        if (ship.left < 0) {
            ship.left = 0;
        }
        ship.right = ship.x + ship.length;
        if (ship.isVertical) {
            ship.right = ship.x + 1;
        }
        if (ship.right > 9) {
            ship.right = 9;
        }
    }

    /**
     * Check if this ship intersects with given one  
     * 
     * @param Ship to check
     * @return true if ship intersect 
     */
    public static boolean intersects(Ship locatedShip, Ship testShip) {
        // The test ship's bare cells are compared to the located ship's margin rectangle, so
        // touching even diagonally counts. E.g. located horizontal length 2 at (0,0) spans left 0
        // to right 2, so a single-cell ship at (2,1) intersects and one at (3,1) does not.
        int top = testShip.y;
        int left = testShip.x;
        int bottom = testShip.y;
        int right = testShip.x + testShip.length - 1;
        if (testShip.isVertical) {
            bottom = testShip.y + testShip.length - 1;
            right = testShip.x;
        }
        return (bottom >= locatedShip.top && top <= locatedShip.bottom
                && right >= locatedShip.left && left <= locatedShip.right);
    }

    /**
     * @param ship
     *        Marks the points around (and on) the ship as unavailable, so
     *        ships cannot be placed too close to each other
     */
    public void updateUnavailableLocations(Ship ship) {
        // Uses the rectangle from updateShipDimensionRect, whose bounds lie within 0..9.
        for (int i = ship.top; i <= ship.bottom; i++) {
            for (int j = ship.left; j <= ship.right; j++) {
                points[i][j].isUnavailableLocation = true;
            }
        }
    }
}
