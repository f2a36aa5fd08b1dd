/*
 * Fills the options form from the current Options and leaves saving to SaveButtonListner. That
 * listener reads the public widget fields and then opens the main menu.
 */
package com.pelmenia.android.battleship.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.pelmenia.android.battleship.MainMenuAct;
import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.listners.option.SaveButtonListner;
import com.pelmenia.android.battleship.utils.NavigationUtils;

/**
 * Options screen. Its widgets are read by SaveButtonListner; Back leaves without saving.
 */
public class OptionsAct extends Activity {

	/**
	 * These fields are public so the save listener and the tests can read them. Spinner positions
	 * are the stored option values themselves, so item order must match the level and fleet-type
	 * numbers.
	 */
	public Spinner gameLevel;
	public Spinner gameType;
	public CheckBox sound;
	public CheckBox vibration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);

		Options opts = Options.getInstance();
		gameLevel = (Spinner) findViewById(R.id.game_level);
		gameLevel.setSelection(opts.computerLevel);
		gameType = (Spinner) findViewById(R.id.game_type);
		gameType.setSelection(opts.gameType);
		sound = (CheckBox) findViewById(R.id.sound);
		sound.setChecked(opts.sound);
		vibration = (CheckBox) findViewById(R.id.vibration);
		vibration.setChecked(opts.vibrate);

		// The main menu's class name tells the listener which screen to open after saving.
		findViewById(R.id.btn_save).setOnClickListener(
				new SaveButtonListner(this, MainMenuAct.class.getName()));
	}

	@Override
	public void onBackPressed() {
		// The main menu was finished when this screen opened, so it is started again.
		NavigationUtils.navigateToMainMenu(this);
	}
}
