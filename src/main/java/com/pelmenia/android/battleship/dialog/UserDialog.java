/*
 * Base class for the game's dialogs. It applies a custom theme with no title and the given layout.
 * On each show() it looks up the optional yes and no buttons, gives them touch listeners and a
 * default cancel on no, then calls the subclass's preperare() before the dialog appears. Losing
 * window focus cancels the dialog, and a touch cancels it only when cancelOnTouch is set.
 */
package com.pelmenia.android.battleship.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.listners.BackgroundButtonListner;

public abstract class UserDialog extends Dialog {

	protected final Context cntx;
	protected final GameProcess gameProcess;

	protected Button yesBt;
	protected Button noBt;

	/**
	 * Subclasses set this in their constructor, as RulesDialog does.
	 */
	protected boolean cancelOnTouch = false;

	public UserDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, R.style.Theme_CustomDialog);
		this.cntx = cntx;
		this.gameProcess = gameProcess;
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
	}

	@Override
	public void show() {
		yesBt = (Button) findViewById(R.id.btn_dialog_yes);
		if (null != yesBt) {
			yesBt.setOnTouchListener(new BackgroundButtonListner(R.drawable.ui_btn_yes, R.drawable.ui_btn_yes_cl));
		}
		noBt = (Button) findViewById(R.id.btn_dialog_no);
		if (null != noBt) {
			noBt.setOnTouchListener(new BackgroundButtonListner(R.drawable.ui_btn_no, R.drawable.ui_btn_no_cl));
			noBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		}

		// Runs after the defaults so subclasses can replace the no-button handler, and before
		// super.show() so text and listeners are ready when the dialog appears.
		preperare();
		super.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (cancelOnTouch) {
			cancel();
		}
		// Reports the touch as handled only when it closed the dialog.
		return cancelOnTouch;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			cancel();
		}
	}

	protected abstract void preperare();
}
