package com.pelmenia.android.battleship.strategy;

import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.utils.RandomUtils;

import java.util.ArrayList;

/**
 * Abstract implementation of the FireStrategy interface
 * 
 */
public abstract class AbstractFireStrategy implements FireStrategy {

    private static final long serialVersionUID = 5856250745904698911L;
    
    /** Ramdom fire positions */
    public ArrayList<Integer> firePositions = new ArrayList<Integer>(100);
    
    /**
     * Constructor AbstractFireStrategy initializes random fire points
     */
    public AbstractFireStrategy() {
        // Each stored value encodes a cell as row * 10 + column on the 10 x 10 field, so 37 means
        // row 3, column 7. Subclasses consume the list in its stored order.
        firePositions.addAll(RandomUtils.createWithRamdomValues(100, 100));
    }
    
    /**
     * Does nothing by default. Computer strategies read the shared game model instead of being
     * told about the opponent's shots.
     */
    @Override
    public void oponentFire(FieldPoint point) {
    }

}
