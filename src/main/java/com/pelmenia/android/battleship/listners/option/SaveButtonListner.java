/*
 * Click handler for the options screen that copies the selection positions and checkbox states
 * from OptionsAct into the Options instance, saves them, and then navigates like
 * BackButtonListener.
 */
package com.pelmenia.android.battleship.listners.option;

import android.view.View;

import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.activity.OptionsAct;
import com.pelmenia.android.battleship.listners.BackButtonListener;

public class SaveButtonListner extends BackButtonListener{
    
    private OptionsAct activity;

    public SaveButtonListner(OptionsAct activity, String activityName) {
        super(activity, activityName);
        
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        // Save options
        Options opts = Options.getInstance();
        // Positions are stored as indexes, so the order of entries in each selector defines what
        // the saved number means.
        opts.computerLevel = activity.gameLevel.getSelectedItemPosition();
        opts.gameType = activity.gameType.getSelectedItemPosition();
        opts.sound =    activity.sound.isChecked();
        opts.vibrate = activity.vibration.isChecked();
        opts.save();
        
        // then do regular back action
        performBackAction();
    }

}
