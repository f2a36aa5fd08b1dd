/*
 * Shows the rules layout and wires no buttons; setting cancelOnTouch makes any touch the dialog
 * receives close it.
 */
package com.pelmenia.android.battleship.dialog;

import android.content.Context;

import com.pelmenia.android.battleship.game.GameProcess;

public class RulesDialog extends UserDialog {

	public RulesDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, gameProcess, layout);
		cancelOnTouch = true;
	}

	@Override
	protected void preperare() {
	}
}
