/*
 * Click handler that opens BattleShipAct from the stored activity through NavigationUtils; it
 * holds no other state.
 */
package com.pelmenia.android.battleship.listners;

import android.app.Activity;
import android.view.View;

import com.pelmenia.android.battleship.activity.BattleShipAct;
import com.pelmenia.android.battleship.utils.NavigationUtils;

public class ContinueButtonListener implements View.OnClickListener{
    
    private Activity activity;
    
    public ContinueButtonListener(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        NavigationUtils.navigate(activity, BattleShipAct.class.getName());
    }
    
    

}
