/*
 * One board cell: fixed x/y coordinates plus mutable flags for ship occupancy, user selection,
 * blocked placement and whether it was fired at.
 */
package com.pelmenia.android.battleship.model;

import java.io.Serializable;

public class FieldPoint implements Serializable{
    
    private static final long serialVersionUID = -1537234288801822607L;
    
    public final int x;
    public final int y;
    public boolean isShip;
    public boolean isUserSelected;
    public boolean isUnavailableLocation;
    public boolean isFirePerformed;
    
    public FieldPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        // Prints the row before the column, e.g. x=3, y=5 gives "Point 5:3".
        return "Point " + y + ":" + x;
    }
    
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof FieldPoint)){
            return false;
        }
        FieldPoint fp = (FieldPoint)o;
        return (fp.x == x && fp.y == y)? true: false;
    }
    
}
