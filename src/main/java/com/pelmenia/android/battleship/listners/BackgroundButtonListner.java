/*
 * Touch handler that shows the pressed drawable as the view's background while the finger is down
 * and puts the initial drawable back when it lifts.
 */
package com.pelmenia.android.battleship.listners;

import android.view.MotionEvent;
import android.view.View;

public class BackgroundButtonListner implements View.OnTouchListener {
    
    private int initialDrawableId;
    private int puchDrawableState;
    
    public BackgroundButtonListner(int initDrawableId, int pushDrawableId) {
        this.initialDrawableId = initDrawableId;
        this.puchDrawableState = pushDrawableId;
    }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN: {
             v.setBackgroundResource(puchDrawableState);
            break;
        }
        case MotionEvent.ACTION_UP: {
            v.setBackgroundResource(initialDrawableId);
            break;
        }
        }
        // Returning false leaves the touch event unconsumed, so the view's own click handling
        // still runs after the background swap.
        return false;
    }

}
