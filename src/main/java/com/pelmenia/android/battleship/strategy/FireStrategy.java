package com.pelmenia.android.battleship.strategy;

import com.pelmenia.android.battleship.model.FieldPoint;

import java.io.Serializable;

/**
 * Interfaces which will be used by computer player to fire
 * 
 */
public interface FireStrategy extends Serializable {
    
    /**
     * Make fire according concrete startegy
     *
     * @return concrete fire point acccording thr Strategy
     */
    FieldPoint fire();

    /**
     * Inform computer player about user fire result
     *
     * @param point last fire position
     */
    void oponentFire(FieldPoint point);
}
