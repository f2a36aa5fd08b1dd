/*
 * Offers to continue a game: the yes button opens the game screen through NavigationUtils, while
 * the no button keeps the plain cancel() listener from UserDialog.show because preperare does not
 * replace it.
 */
package com.pelmenia.android.battleship.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelmenia.android.battleship.activity.BattleShipAct;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.utils.NavigationUtils;

public class ContinueDialog extends UserDialog {

	public ContinueDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, gameProcess, layout);
	}

	@Override
	protected void preperare() {
		yesBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationUtils.navigate((Activity) cntx, BattleShipAct.class.getName());
			}
		});
	}

}
