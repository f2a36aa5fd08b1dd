/*
 * Click handler for main menu buttons, where the action code given at construction picks the
 * behaviour: 0 starts a new game and 2 opens OptionsAct. Each listener builds its own pair of
 * dialogs once, in the constructor, and shows them on later clicks.
 */
package com.pelmenia.android.battleship.listners;

import android.util.Log;
import android.view.View;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.MainMenuAct;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.activity.OptionsAct;
import com.pelmenia.android.battleship.dialog.GameModeDialog;
import com.pelmenia.android.battleship.dialog.NewGameDialog;
import com.pelmenia.android.battleship.game.GameState;
import com.pelmenia.android.battleship.utils.NavigationUtils;

public class MainMenuButtonListener implements View.OnClickListener {

	private int action;
	private MainMenuAct mainActivity;
	private NewGameDialog newGameDialog;
	private GameModeDialog newGameModeDialog;

	public MainMenuButtonListener(MainMenuAct activity, int action) {
		this.mainActivity = activity;
		this.action = action;

		newGameDialog = new NewGameDialog(mainActivity, null, R.layout.dialog_new_game);
		newGameModeDialog = new GameModeDialog(mainActivity, null, R.layout.dialog_game_type);
	}

	@Override
	public void onClick(View v) {
		if (Constants.debug) Log.d(Constants.TAG, "Main menue action: " + action);

		// Action codes other than 0 and 2 do nothing beyond the debug log.
		switch (action) {
		// new game: ask first if a saved game exists
		case 0: {
			// With a saved game present the new-game dialog is shown first; otherwise the user
			// goes straight to choosing the game mode.
			if (GameState.isSaved(mainActivity)) {
				newGameDialog.show();
			} else {
				newGameModeDialog.show();
			}
			break;

		}
		// options
		case 2: {
			navigate(OptionsAct.class.getName());
			break;
		}
		}
	}

	private void navigate(String activityClassName) {
		NavigationUtils.navigate(mainActivity, activityClassName);
	}
}
