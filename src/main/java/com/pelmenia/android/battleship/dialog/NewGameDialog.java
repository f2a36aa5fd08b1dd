/*
 * Confirms starting a new game: yes clears the saved game state and then shows a GameModeDialog so
 * the user can pick the mode.
 */
package com.pelmenia.android.battleship.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.game.GameState;

public class NewGameDialog extends UserDialog {

	/**
	 * Built once in the constructor with a null GameProcess, which GameModeDialog never reads, and
	 * shown again on each yes press.
	 */
	private GameModeDialog gameModeDialog;

	public NewGameDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, gameProcess, layout);
		this.gameModeDialog = new GameModeDialog(cntx, null, R.layout.dialog_game_type);
	}

	@Override
	protected void preperare() {
		yesBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameState.clearState((Activity) cntx);
				gameModeDialog.show();
			}
		});
	}

}
