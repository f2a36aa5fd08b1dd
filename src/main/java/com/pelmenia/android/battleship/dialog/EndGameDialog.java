/*
 * Shows the end-of-game result read from GameProcess as a win or lose title image and a score
 * line, and offers to play again or return to the main menu. In single mode, playing again reopens
 * the game screen. Otherwise gameMode is set back to 0 and the main menu is opened with a restart
 * key in its bundle. The no button goes straight to the main menu and replaces UserDialog's
 * default cancel listener.
 */
package com.pelmenia.android.battleship.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.activity.BattleShipAct;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.utils.NavigationUtils;

public class EndGameDialog extends UserDialog {

	public EndGameDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, gameProcess, layout);
	}

	@Override
	protected void preperare() {
		Resources r = cntx.getResources();
		String str;
		int score = gameProcess.getScore();
		boolean userWin = gameProcess.isUserWin();
		// hide/show win / lose
		if (userWin) {
			findViewById(R.id.dlg_end_image_title_win).setVisibility(View.VISIBLE);
			findViewById(R.id.dlg_end_image_title_lose).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.dlg_end_image_title_win).setVisibility(View.INVISIBLE);
			findViewById(R.id.dlg_end_image_title_lose).setVisibility(View.VISIBLE);
		}
		// build the score text
		if (userWin) {
			str = r.getString(R.string.mode_end_game_win);
		} else {
			str = r.getString(R.string.mode_end_game_over);
		}
		if (userWin) {
			str += r.getString(R.string.mode_end_score);
		} else {
			str += r.getString(R.string.mode_end_score_computer);
		}
		// Example: a win with score 42 yields the win text, then the user score label, then " 42",
		// then the suffix; the space before the score is the only separator added.
		str += " " + score + r.getString(R.string.mode_end_suffix);
		((TextView) findViewById(R.id.dlg_end_score)).setText(str);

		yesBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Options.getInstance().isSingleGameMode()) {
					NavigationUtils.navigate((Activity) cntx, BattleShipAct.class.getName());
				} else {
					// Outside single mode, gameMode returns to 0 before navigating, and the main
					// menu receives ACTION_RESTART_BT_NEW_GAME_KEY with value 1.
					Options.getInstance().gameMode = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("ACTION_RESTART_BT_NEW_GAME_KEY", 1);
					NavigationUtils.navigateToMainMenu((Activity) cntx, bundle);
				}
			}
		});

		noBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationUtils.navigateToMainMenu((Activity) cntx);
			}
		});
	}

}
