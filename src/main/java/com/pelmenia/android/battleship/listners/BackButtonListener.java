/*
 * Click handler that sends the user to a stored activity through NavigationUtils; subclasses call
 * performBackAction after doing their own work first.
 */
package com.pelmenia.android.battleship.listners;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelmenia.android.battleship.MainMenuAct;
import com.pelmenia.android.battleship.utils.NavigationUtils;

public class BackButtonListener implements View.OnClickListener{
    
    protected String caller = MainMenuAct.class.getName();
    protected Context context;
    
    public BackButtonListener(Context context, String activityName) {
        this.caller = activityName; 
        this.context = context;
    }
    
    @Override
    public void onClick(View view) {
        performBackAction();
    }
    
    protected void performBackAction() {
        // The cast requires the Context passed to the constructor to be an Activity; any other
        // Context throws ClassCastException on click.
        NavigationUtils.navigate((Activity)context, caller);        
    }

}
