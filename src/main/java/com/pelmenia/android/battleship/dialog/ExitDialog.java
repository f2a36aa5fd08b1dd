/*
 * Confirms leaving the game: the yes button opens the main menu with a bundle. Outside single mode
 * it first sets gameMode to 0 and puts ACTION_RESTART_BT_NEW_GAME_KEY = 1 in the bundle, the same
 * steps EndGameDialog takes; in single mode the bundle stays empty.
 */
package com.pelmenia.android.battleship.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.utils.NavigationUtils;

public class ExitDialog extends UserDialog {

	public ExitDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, gameProcess, layout);
	}

	@Override
	protected void preperare() {
		yesBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				if (!Options.getInstance().isSingleGameMode()) {
					Options.getInstance().gameMode = 0;
					bundle.putInt("ACTION_RESTART_BT_NEW_GAME_KEY", 1);
				}
				NavigationUtils.navigateToMainMenu((Activity) cntx, bundle);
			}
		});
	}

}
