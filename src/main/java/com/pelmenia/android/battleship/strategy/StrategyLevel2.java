package com.pelmenia.android.battleship.strategy;

import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.Ship;
import com.pelmenia.android.battleship.utils.RandomUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *  The second level of computer intelligent
 *  Level contains 2 steps. First. It tries to find the field point which contains ship.
 *  After that computer checks ship direction around the first successful shot.
 *  And try to find opposite to the field point (where ship ends)
 * 
 */
public class StrategyLevel2 extends AbstractFireStrategy {
    private static final long serialVersionUID = -5064729025562568050L;
    
    // necessary fields to hold information for picking best fire points 
    public ArrayList<Integer> callDirections = new ArrayList<Integer>(4);  // keeps randomly used fire directions
    /**
     * Zero means no direction is known yet. 1 is up, 2 is right, -1 is down and -2 is left, so
     * negating a value reverses it.
     */
    public int direction = 0;
    /**
     * The cell from which the next directional shot steps one cell further.
     */
    public FieldPoint lastSuccess;
    /**
     * The first hit on the current ship. Non-null means the strategy is hunting that ship rather
     * than firing at random.
     */
    public FieldPoint firstFound;
    public GameModel model; // current game model 
    public Ship currentShip;

    public StrategyLevel2(){
    }
    
    public StrategyLevel2(GameModel model) {
        this();
        this.model = model;
   }
    
    @Override
    public FieldPoint fire() {
        FieldPoint point;
        // Chooses between random search and following up a hit.
        if (firstFound == null) {
            point = undefinedFirePerform();
        }else {
            point = searchFirePerform();
        }
        
        return point; 
    }
    
    /**
     * During undefinedFirePerform there is no field point which contains fired ship.
     * Computer should try to find one 
     *
     * @return field point with or without ship, according to the algorithm
     */
    private FieldPoint undefinedFirePerform(){
        FieldPoint point; 
        
        // take next random fire position (it is removed from firePositions)
        int[] pos = getNextFirePoint();

        point = getPointByCoordination(pos);
        
        // A one-cell ship is sunk by this single hit. Its cells are cleared at once and hunting
        // never starts.
        if (point.isShip) { //first hited ship position
            currentShip = model.findShipForPoint(point);
            
            if (!currentShip.isKilled()){
                firstFound = point;
                lastSuccess = point;
            }else { //in case of 1 cell ship
                updatePositionForKilledShip(currentShip);
            }
        }

        return point;
    }

    /**
     * After fist hit ship searchFirePerform concentrates on searching of opposite ship direction
     * (when ship is hited first or second time, it is not possible to know real position).
     *
     * @return fired field point
     */
    private FieldPoint searchFirePerform() {
        FieldPoint point;
        
        // With only the first hit known, the four neighbours are tried in random order until one
        // can be fired on.
        if (direction == 0) {
            point = defineDirection();
            point.isFirePerformed = true;
           
            if (point.isShip) {
                lastSuccess = point;
                currentShip = model.findShipForPoint(point);
                 
                if (currentShip.isKilled()) { //connected ship is killed
                    updatePositionForKilledShip(currentShip);
                }
            }
        }else //direction already known, search position for the last successful stroke
        {
            int [] currentPosition;
            
            currentPosition = getNextFirePointByDirection();
            
            // If the next cell is off the field or already used, the search goes back to the first
            // hit and continues the opposite way.
            if (!isAvailableForFire(currentPosition[0], currentPosition[1])){ //again to search the first hited ship cell
                changeDirection(); //change to opposite direction
                
                // put next position
                currentPosition = getNextFirePointByDirection();
            }
              
            point = getPointByCoordination(currentPosition);
            
            //remove coordination anyway
            removePosition(point.y, point.x);
            
            // A hit keeps moving the same way. A miss on a ship still afloat flips the direction
            // back to the first hit.
            if (point.isShip) {//there is a ship again, so move to next position
                lastSuccess = point;
            }else { //switch to opposite direction to fire on last successful position
                //check if connected ship is killed
                if (!currentShip.isKilled()){
                    changeDirection();//change to opposite direction
                }
            }
 
            if (currentShip.isKilled()){ //connected ship is killed
                updatePositionForKilledShip(currentShip);
            }
        }
        
         
        return point;
    }

    /**
     * Removes fired position from firePositions
     *
     * @param y row of the fire position
     * @param x column of the fire position
     */
    private void removePosition( int y, int x){
        // Only the first matching entry is removed. A position that is missing leaves the list
        // unchanged.
        Iterator<Integer> iterator = firePositions.iterator(); 
        
        //remove fire performed coordination
        while (iterator.hasNext()) {
            Integer integer = (Integer) iterator.next();
            // The comparison unboxes the Integer, so values are compared, not object identities.
            if (integer == (y * 10 + x)) {
                iterator.remove();
                break;
            }
        }
        
    }
        
    /**
     * Remove killed ship coordination from firePositions and resets all necessary values
     *
     * @param ship killed ship
     */
    private void updatePositionForKilledShip(Ship ship) {
        //additionaly remove killed ship coordination
        for (int i = ship.top; i <= ship.bottom; i++) {
            // Covers the ship's bounding box from top to bottom and left to right. Both ends are
            // inclusive.
            for (int j = ship.left; j <= ship.right; j++) {
                removePosition(i, j);
            }
        }
        // reset all necessary values
        lastSuccess = null;
        // Clearing firstFound sends the next shot back to random search.
        firstFound = null;
        currentShip = null;
        direction = 0;
    }

    /**
     * Return next position from firePositions and removes it from the list
     *
     * @return int [] coordination 
     */
    private int [] getNextFirePoint(){
        int i = 0;
        int[] pos = new int[2];
        Iterator<Integer> it = firePositions.iterator();
        
        // Throws if firePositions is empty, because next() is called without checking hasNext().
        i = (Integer)it.next();
        it.remove();
        
        // Returns {row, column}. The value 57 gives {5, 7}.
        pos[0] = i / 10;
        pos[1] = i % 10;
   
        return pos;
    }

    /**
     * Changes direction to opposite
     */
    private void changeDirection() {
        // Relies on the sign encoding, so 2 (right) becomes -2 (left).
        direction = - direction;
        // The reversed search starts again from the first hit, not from the last hit.
        lastSuccess = firstFound;
    }

    /**
     * Check if current position variants contains in firePositions
     *
     * @param y row of the position
     * @param x column of the position
     * @return boolean 
     */
    private boolean isAvailableForFire(int y, int x) {
        boolean result = false;
        
        // Cells outside 0..9 are rejected before the list lookup. A cell not in the list has
        // already been fired on or ruled out.
        if (x >= 0 && x <= 9 && y >= 0 && y <= 9) {
            result = firePositions.contains(y * 10 + x);
        }
        
        return result;
    }

    /**
     * Get next (nearest) position around last successful stroke
     *
     * @return int [] next nearest position 
     */
    private int [] getNextFirePointByDirection(){
        int count = 0;
        
        int[] position = new int[2];
        position[0] = lastSuccess.y;
        position[1] = lastSuccess.x;

        // position[0] is the row and position[1] is the column. Up decreases the row. The result
        // can fall off the field, and callers check it.
        switch(direction) {
        case 1: // up
            position[count]--;
            break;
        case 2: // right
            position[count + 1]++;
            break;
        case -1: // down
            position[count]++;
            break;
        case -2: // left
            position[count + 1 ]--;
            break;

        }

        return position; 
    }

    /**
     * Return point field point related to current coordination
     *
     * @param position 
     * @return FieldPoint point accroding concerete coordination
     */
    private FieldPoint getPointByCoordination(int[] position) {
        // Also marks the point as fired, so it must only be called for the cell actually being
        // shot.
        FieldPoint point = model.points[position[0]][position[1]];
        
        point.isFirePerformed = true;
        return point;
    }
    
    /**
     * Concrette algorithm for finding next point around the first successful stroke
     *
     * @return next available field point next to the first successful stroke
     */
    private FieldPoint defineDirection(){
        FieldPoint point = null;
        
        if (callDirections.isEmpty()){
            // Refilled only when empty, so untried directions carry over between calls.
            callDirections.addAll(RandomUtils.createWithRamdomValues(4, 4));
        }

        while (point == null) {
            // Each direction picked is removed even when its neighbour is unavailable. This loop
            // assumes at least one neighbour can still be fired on.
            switch (callDirections.get(0)){//0-up, 1-right, 2-down, 3-left - pick up randomly from callDirections
            case 0:
                point = isRightDirection(firstFound.y - 1, firstFound.x, 1); break;
            case 1:
                point = isRightDirection(firstFound.y, firstFound.x + 1, 2); break;
            case 2:
                point = isRightDirection(firstFound.y + 1, firstFound.x, -1); break;
            case 3:
                point = isRightDirection(firstFound.y, firstFound.x - 1, -2); break;
            }
            
            // removes used value
            callDirections.remove(0);
        }
        
        //anyway remove
        removePosition(point.y, point.x); 
        
        // A found direction ends this ship's neighbour probing, so the next ship starts with a
        // fresh random order.
        if (direction != 0) { //if the direction has been found
            callDirections.clear();//clear the field to use in the case when ship will not be killed
        }

        return point;
    }
    
    /**
     * Checks is auto-field point according position are correct or not and has a ship.
     *
     * @param y row of the position
     * @param x column of the position
     * @param direction direction to set when the point has a ship
     * @return the field point
     */
    private FieldPoint isRightDirection(int y, int x, int direction){
        FieldPoint point = null;
        
        if (isAvailableForFire(y, x)){
            // Only a hit fixes the direction. A miss returns the point but leaves direction at 0.
            point = model.points[y][x];
            
            if (point.isShip) {
                this.direction = direction;
            }
        }
        
        return point;
    }

}
