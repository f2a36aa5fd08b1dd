/*
 * Confirms reshuffling the user's fleet: yes clears the user model, places the ships again through
 * ShipLocator.locateShuffled, redraws the user board and closes the dialog.
 */
package com.pelmenia.android.battleship.dialog;

import android.content.Context;
import android.view.View;

import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.model.ShipLocator;

public class ShuffleDialog extends UserDialog {

	public ShuffleDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, gameProcess, layout);
	}

	@Override
	protected void preperare() {
		yesBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameProcess.userModel.resetAll();
				ShipLocator.locateShuffled(gameProcess.userModel);
				gameProcess.drawUserModel(-1);
				cancel();
			}
		});
	}
}
