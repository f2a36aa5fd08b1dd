/*
 * Drives the main menu under Robolectric. The tests cover button labels and staggered animations,
 * Continue being enabled only with a saved game, the New game dialogs, the options round trip
 * through shared preferences, the ad intent and Back. setUp resets the process-wide singletons
 * through GameHost. Saved games live in preferences, so a state saved within a test is seen by
 * menus started later in that test.
 */
package com.pelmenia.android.battleship;

import static com.pelmenia.android.battleship.GameHost.startedClass;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Button;

import com.pelmenia.android.battleship.activity.OptionsAct;
import com.pelmenia.android.battleship.dialog.GameModeDialog;
import com.pelmenia.android.battleship.dialog.NewGameDialog;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.game.GameState;
import com.pelmenia.android.battleship.model.GameModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		GameHost.reset();
		context = RuntimeEnvironment.getApplication();
	}

	private void saveGame() {
		// Default fleets and a null strategy are enough here, since these tests only check whether
		// a saved state exists.
		GameState.saveState(context, new GameProcess(null, GameModel.createMode(0, true),
				GameModel.createMode(0, false)));
	}

	private MainMenuAct startMenu() {
		return Robolectric.buildActivity(MainMenuAct.class).setup().get();
	}

	@Test
	public void startShowsAnimatedButtonsAndContinueOnlyWithSavedGame() {
		MainMenuAct menu = Robolectric.buildActivity(MainMenuAct.class).create().start().get();
		int[] ids = {R.id.btn_new_game, R.id.btn_continue, R.id.btn_options, R.id.btn_ad};
		String[] words = {"New game", "Continue", "Options", "Full version"};
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) menu.findViewById(ids[i]);
			assertEquals(words[i], button.getText().toString());
			// The four animations start 100 ms apart: 0, 100, 200 and 300.
			assertEquals(i * 100, button.getAnimation().getStartOffset());
		}
		Button cont = (Button) menu.findViewById(R.id.btn_continue);
		assertFalse(cont.isEnabled());
		// The disabled look is a separate drawable, checked through the resource id it was created
		// from.
		assertEquals(R.drawable.ui_btn_continue_disabled, shadowOf(cont.getBackground()).getCreatedFromResId());

		saveGame();
		// A new menu is started because Continue's state is set when the menu starts.
		cont = (Button) startMenu().findViewById(R.id.btn_continue);
		assertTrue(cont.isEnabled());
		assertEquals(R.drawable.ui_btn_continue, shadowOf(cont.getBackground()).getCreatedFromResId());
	}

	@Test
	public void newGameAsksModeOrFirstToDropTheSavedGame() {
		startMenu().findViewById(R.id.btn_new_game).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GameModeDialog);

		saveGame();
		MainMenuAct menu = startMenu();
		menu.findViewById(R.id.btn_new_game).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof NewGameDialog);
		// No keeps the saved game and closes the question.
		ask.findViewById(R.id.btn_dialog_no).performClick();
		assertFalse(ask.isShowing());
		assertTrue(GameState.isSaved(context));

		menu.findViewById(R.id.btn_new_game).performClick();
		ask.findViewById(R.id.btn_dialog_yes).performClick();
		// Yes deletes the saved game and then shows the mode choice.
		assertFalse(GameState.isSaved(context));
		assertTrue(ShadowDialog.getLatestDialog() instanceof GameModeDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void optionsSaveToPreferencesAndLoadOnNextStart() {
		MainMenuAct menu = startMenu();
		menu.findViewById(R.id.btn_options).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		OptionsAct options = Robolectric.buildActivity(OptionsAct.class, intent).setup().get();
		// A fresh Options has level position 1 and sound on; the spinners offer 3 levels and 2
		// fleet types.
		assertEquals(1, options.gameLevel.getSelectedItemPosition());
		assertEquals(3, options.gameLevel.getCount());
		assertEquals(2, options.gameType.getCount());
		assertTrue(options.sound.isChecked());

		options.gameLevel.setSelection(2);
		options.gameType.setSelection(1);
		options.sound.setChecked(false);
		options.vibration.setChecked(false);
		options.findViewById(R.id.btn_save).performClick();
		assertEquals(MainMenuAct.class.getName(), startedClass(options));
		// The preferences file name and key names are written out here, so renaming any of them in
		// Options makes this test fail.
		SharedPreferences pref = context.getSharedPreferences("RDGBattleShippref", Context.MODE_PRIVATE);
		assertEquals(2, pref.getInt("computerLevel", -1));
		assertEquals(1, pref.getInt("gameType", -1));
		assertFalse(pref.getBoolean("sound", true));
		assertFalse(pref.getBoolean("vibrate", true));

		// doKill drops the in-memory Options, so the values read after startMenu can only come
		// from the preferences the menu loads.
		Options.doKill();
		startMenu();
		Options opts = Options.getInstance();
		assertEquals(2, opts.computerLevel);
		assertEquals(1, opts.gameType);
		assertFalse(opts.sound);
		assertFalse(opts.vibrate);
		options = Robolectric.buildActivity(OptionsAct.class).setup().get();
		assertEquals(2, options.gameLevel.getSelectedItemPosition());
		assertFalse(options.vibration.isChecked());

		// Back leaves without saving
		options.gameLevel.setSelection(0);
		options.onBackPressed();
		assertEquals(MainMenuAct.class.getName(), startedClass(options));
		// The stored level is still 2, although the spinner had been moved to 0.
		assertEquals(2, pref.getInt("computerLevel", -1));
	}

	@Test
	public void adButtonOpensMarketSearch() {
		MainMenuAct menu = startMenu();
		menu.findViewById(R.id.btn_ad).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://search?q=pname:com.pelmenia.android.battleshipc"), intent.getData());
	}

	@Test
	public void backClosesMenu() {
		MainMenuAct menu = startMenu();
		// Back closes the menu only on key up; key down alone leaves it running.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isFinishing());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
	}
}
