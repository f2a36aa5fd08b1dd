package com.pelmenia.android.battleship.strategy;

import android.util.Log;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;

/**
 * Strategy based on bluetooth. Used for game over Bluetooth connection 
 * 
 */
public class BluetoothFireStrategy implements FireStrategy {
    
    private static final long serialVersionUID = -4757576715902515128L;
    
    /**
     * Taken from the default access at construction, so every instance of this class shares the
     * same connection.
     */
    private BluetoothAccess bluetoothAccess;
    /**
     * Five bytes cover a "row:column" message such as "9:9". A longer message is split across
     * reads, and each part is parsed on its own.
     */
    private byte[] buffer = new byte[5];
    private GameModel userModel;
    
    /**
     * Constructor BluetoothFireStrategy sets userModel and gets default bluetooth access.
     *
     * @param userModel
     */
    public BluetoothFireStrategy(GameModel userModel) {
        this.userModel = userModel;
        bluetoothAccess = BluetoothAccess.getDefaultAccess();
    }

    @Override
    public FieldPoint fire() {
        // Stays null until a message names a valid cell. Invalid messages are skipped and the next
        // one is read.
        FieldPoint point = null;
        
        while (point == null) {
            // A count of zero or less ends the wait and returns null, so callers must handle a
            // null point.
            int count = bluetoothAccess.read(buffer);
            
            if (count <= 0) {
                return null;
            }
            
            // cut buffer to the read length
            String userAction = new String(buffer, 0, Math.min(count, buffer.length));
            
            // Logs only when the debug flag Constants.debug is set.
            if (Constants.debug) Log.d(Constants.TAG, "User action:" + userAction);
            
            // Null here makes the loop read the next message.
            point = parsePoint(userAction);
        }
        
        return point;
    }
    
    /**
     * Parses "row:column" into the matching field point of the user model
     *
     * @param userAction received action
     * @return field point, or null if the action does not name a field point
     */
    private FieldPoint parsePoint(String userAction) {
        // Exactly one colon is required. "3:4" gives two parts, while "3" or "3:4:5" are rejected.
        String [] userSelected = userAction.split(":");
        if (userSelected.length != 2) {
            return null;
        }
        
        int row;
        int column;
        try {
            // Whitespace around each number is dropped, so "3 : 4" parses as row 3, column 4.
            row = Integer.parseInt(userSelected[0].trim());
            column = Integer.parseInt(userSelected[1].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        
        FieldPoint[][] points = userModel.points;
        // Coordinates are checked against the actual model array, not a fixed size. A null row is
        // treated as out of range rather than indexed.
        if (row < 0 || row >= points.length || points[row] == null
                || column < 0 || column >= points[row].length) {
            return null;
        }
        
        // Returns the model's own FieldPoint instance, so the caller marks state on the shared
        // object.
        return points[row][column];
    }
    
    @Override
    public void oponentFire(FieldPoint point) {
        // Sent as row first (y), then column (x), matching the "row:column" order that parsePoint
        // reads on the other side.
        String result = new StringBuilder().append(point.y).append(":").append(point.x).toString();
        
        bluetoothAccess.write(result.getBytes());
    }

}
