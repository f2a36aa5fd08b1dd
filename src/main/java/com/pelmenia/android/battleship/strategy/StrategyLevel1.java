/*
 * Picks the computer's next shot by walking the base class's random position list, consuming each
 * entry it passes, and returning the first cell of the model's grid not yet fired on, after
 * marking it fired.
 */
package com.pelmenia.android.battleship.strategy;

import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The first Strategy level 
 * 
 */
public class StrategyLevel1 extends AbstractFireStrategy {

    private static final long serialVersionUID = 4183237622231842990L;
    
    public ArrayList<Integer> firePositions = new ArrayList<Integer>(100);
    public GameModel model;
    
    /**
     * Constructor StrategyLevel1
     */
    public StrategyLevel1(){
    }

    /**
     * Constructor StrategyLevel1
     *
     * @param model
     */
    public StrategyLevel1(GameModel model) {
        // Chains to the no-argument constructor; the base constructor has already filled the
        // random position list by then.
        this();
        this.model = model;
   }

    @Override
    public FieldPoint fire() {
        FieldPoint nextPoint = null;
        
        // random positions are filled in by the base class
        Iterator<Integer> iter = super.firePositions.iterator();
        
        while (iter.hasNext()) {
            Integer i = iter.next();
            // Each entry encodes row * 10 + column, so 37 gives x 7 and y 3.
            int x = i % 10;
            int y = i / 10;
            nextPoint = model.points[y][x];
            
            if (!nextPoint.isFirePerformed){
                nextPoint.isFirePerformed = true;
                // Removing the entry means the position is never offered again.
                iter.remove();
                
                break;
            }else {
                // Cells already marked fired are dropped without stopping the loop.
                iter.remove();
            }
            
        }
 
        // Null if the list was empty; if every remaining entry was already fired, the last one
        // examined is returned.
        return nextPoint;
    }

}
