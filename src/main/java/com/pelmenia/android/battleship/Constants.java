/*
 * Holds app-wide values shared by the activities: log tag, package names, screen and board sizes,
 * action, direction, mode and status codes, Bluetooth message strings, and preference and file
 * names.
 */
package com.pelmenia.android.battleship;

public class Constants {
	/**
	 * Not final: MainMenuAct.onCreate replaces it with the log_tag string resource, so code
	 * running before that logs under this default.
	 */
	public static String TAG = "RDGBattleShip";
	public static final String APP_PACKAGE = "com.pelmenia.android.battleship";
	public static final String APP_PACKAGE_C = "com.pelmenia.android.battleshipc";

	/**
	 * Market search URI that looks up the APP_PACKAGE_C package by its package name.
	 */
	public static final String URL_SEARCH_COMMERSIAL = "market://search?q=pname:"
			+ APP_PACKAGE_C;

	public static final int X_SCREEN_RES = 320;
	public static final int Y_SCREEN_RES = 412;

	public static final int X_DIM = 10;
	public static final int Y_DIM = 91;

	public static final int BORDER_SIZE = 10;

	public static final int CELL_W = 30;
	public static final int BORDER_W = 1;

	public static final String ACTIVITY_CALLER = "tetrads.caller";

	/**
	 * Equals X_SCREEN_RES minus BORDER_SIZE, 320 - 10 = 310.
	 */
	public static final int X_CORNER_DIM = 310;
	public static final int Y_CORNER_DIM = 391;

	public final static int ACTION_NEW_GAME = 0;
	/**
	 * MainMenuAct.onStart reads this value as an Intent extra under the key below and opens the
	 * game mode dialog when it matches; a missing extra reads as 0 and does not match.
	 */
	public final static int ACTION_RESTART_BT_NEW_GAME = 1;
	public final static String ACTION_RESTART_BT_NEW_GAME_KEY = "ACTION_RESTART_BT_NEW_GAME_KEY";
	public final static int ACTION_UNDEFINED = -1;
	public final static int ACTION_OPTIONS = 2;
	public final static int ACTION_GO_CLICKED = 10;
	public static final int ACTION_SHUFFLE_CLICKED = 11;

	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = -1;
	public static final int DIRECTION_UNDEFINED = 0;

	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_LEFT = -2;

	public final static int MENU_NEW_GAME = 0;
	public final static int MENU_SAVE_EXIS = 1;

	public static final int MODE_RUN_FIRE_THREAD = 1;
	public static final int MODE_STOP_THREAD = 2;
	public static final int MODE_FINISH = 3;

	public static final int STATUS_SHIP_LOCATION = 0;
	public static final int STATUS_STARTED_WAIT_USER = 3;

	/**
	 * Not final, unlike most codes here.
	 */
	public static int MESSAGE_HANDLER_EXIT = 100;
	
	/**
	 * Gates the Log.d calls in MainMenuAct and Options; while false they log nothing.
	 */
	public static boolean debug = false;

	public static final int STATUS_STARTED = 4;
	public static final int STATUS_FINISHED = 5;
	
	public static String MESSAGE_GAME_TYPE = "gt";
	public static String MESSAGE_USER_FIELD = "uf";
	/**
	 * Compared against the text read from the Bluetooth socket in MainMenuAct.onActivityResult,
	 * which reads at most 4 bytes.
	 */
	public static String MESSAGE_USER_ACCEPT = "ua";
	public static String MESSAGE_USER_REJECTED = "ur";
	
	public static final int GAME_LEVEL_0 = 0;
	public static final int GAME_LEVEL_1 = 1;
	public static final int GAME_LEVEL_2 = 2;

	public static final int SHIP_TYPE_CLASSIC = 0;
	public static final int SHIP_TYPE_US = 1;
	public static final String FILE_GAME_STATE = "bs_game_state";
	/**
	 * Name of the SharedPreferences file that MainMenuAct.onStart hands to Options.load.
	 */
	public static final String APP_PREF = "RDGBattleShippref";
	/**
	 * Values for Options.gameMode, which isSingleGameMode tests against MODE_SINGLE.
	 */
	public static final int MODE_SINGLE = 0;
	public static final int MODE_BLUETOOTH = 1;


}
