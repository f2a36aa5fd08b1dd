package com.pelmenia.android.battleship.model;

import java.io.Serializable;
import java.util.LinkedList;

public class Ship implements Serializable {

    private static final long serialVersionUID = 8586002244492511120L;
    /**
     * x == -1 marks the ship as not placed; isLocated checks only x.
     */
    public int x = -1;
    public int y = -1;
    public int top = -1;
    public int left = -1;
    public int bottom = -1;
    public int right = -1;
    public int length;
    public int id;
    public boolean isVertical;
    public boolean isMoving;
    public boolean isRotating;
    public boolean isIncorrectLocating; //next to each other
    /**
     * Contains all ship points initially palced to the board
     */
    public LinkedList<FieldPoint> shipPoints = new LinkedList<FieldPoint>();

    public Ship(int length, int id) {
        this.length = length;
        this.id = id;
    }

    public boolean isLocated() {
        return (this.x != -1) ? true : false;
    }

    /**
     * A ship with no points counts as killed.
     */
    public boolean isKilled() {
        for (FieldPoint sp : shipPoints) {
            if (!sp.isFirePerformed) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * @param FieldPoint to validate if it belongs to ship placement
     * @return true - point belongs to ship placement area
     */
    public boolean isShipPoint(final FieldPoint point) {
        if(isVertical){
            return (x == point.x && y <= point.y && point.y < y + length);
        } else {
            return (y == point.y && x <= point.x && point.x < x + length);
        }
    }

    @Override
    public String toString() {
        return "Y=" + y + " X="+x + " L=" + length + " V=" + isVertical; //it is simple, just ship position
    }
}
