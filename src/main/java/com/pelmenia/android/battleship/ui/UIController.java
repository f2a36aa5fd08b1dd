/*
 * Gathers the game screen's side effects behind one object. Drawing and touch hit tests go to a
 * GamePainter, and the class also handles sound, vibration, delayed notifications posted to a
 * Handler, modal dialogs and the ad view's visibility. The constructor does not set gamePainter,
 * adView or vibrator, so gamePainter and adView must be assigned before the methods that use them
 * run. A null vibrator just disables vibration. The Handler binds to the Looper of the thread that
 * constructs the controller, and notifications run on that thread.
 */
package com.pelmenia.android.battleship.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.dialog.EndGameDialog;
import com.pelmenia.android.battleship.dialog.RulesDialog;
import com.pelmenia.android.battleship.dialog.ShuffleDialog;
import com.pelmenia.android.battleship.dialog.UserDialog;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.view.UserNotificationThread;

public class UIController {

    public Vibrator vibrator;
    public boolean playSound;
    public boolean showAd = true;
    public GamePainter gamePainter;

    public UserDialog userDialog;
    public View adView;

    private Handler timerHamder = new Handler();

    private MediaPlayer missedPlayer;
    private MediaPlayer firePlayer1;
    /**
     * Two players hold the same hit sound so that a second hit can start while the first is still
     * playing.
     */
    private MediaPlayer firePlayer2;

    /**
     * A single reusable runnable, so that removeCallbacks can find and cancel the pending
     * reminder.
     */
    private UserNotificationThread userFireNotificationThread;


    /**
     * Applied to both stereo channels of all three players.
     */
    private float volumeLevel = 0.5f;

    public Context context;

    public UIController(Context context) {
        this.context = context;
        userFireNotificationThread = new UserNotificationThread(context, R.string.mode_game_confirmation_notification, 0);
        missedPlayer = MediaPlayer.create(context, R.raw.shoot_water);
        missedPlayer.setVolume(volumeLevel, volumeLevel);
        firePlayer1 = MediaPlayer.create(context, R.raw.shoot_ship);
        firePlayer1.setVolume(volumeLevel, volumeLevel);
        firePlayer2 = MediaPlayer.create(context, R.raw.shoot_ship);
        firePlayer2.setVolume(volumeLevel, volumeLevel);
    }


    public void playMissedSound() {
        if (playSound)
            missedPlayer.start();
    }

    public void playFireSound() {
        if (playSound)
            if (firePlayer1.isPlaying()) {
                firePlayer2.start();
            } else {
                firePlayer1.start();
            }
    }

    /**
     * Frees the three players created in the constructor; the play methods must not be called
     * after this.
     */
    public void releaseSounds() {
        missedPlayer.release();
        firePlayer1.release();
        firePlayer2.release();
    }


    public void changeView(GameModel userModel, GameModel compModel, FieldPoint userSelected) {
        gamePainter.changeField(userModel, compModel, userSelected);
    }

    public void draw(GameModel model, int gameState, int arrangmentState) {
        gamePainter.draw(model, gameState, arrangmentState);
    }

    public void drawUserSelected(FieldPoint userSelected) {
        gamePainter.drawUserSelected(userSelected);
    }

    public boolean isBattleFieldClick(float x, float y) {
        return gamePainter.isBattleFieldClick(x, y);
    }

    public boolean isGoClicked(float x, float y) {
        return gamePainter.isGoClicked(x, y);
    }

    public boolean isShuffleClicked(float x, float y) {
        return gamePainter.isShuffleClicked(x, y);
    }


    public void addShortNotificationMessage(int messageId) {
        // Each message gets a new runnable, posted without delay to run on the handler's thread.
        Runnable shortNotificationMessageThread = new UserNotificationThread(context, messageId, 0);
        timerHamder.post(shortNotificationMessageThread);
    }

    public void addUserFireNotification() {
        // Cancels any pending reminder first, so at most one is queued; it fires 5000 ms later
        // unless removeUserFireNotification runs first.
        removeUserFireNotification();
        timerHamder.postDelayed(userFireNotificationThread, 5000);
    }

    public void removeUserFireNotification() {
        timerHamder.removeCallbacks(userFireNotificationThread);
    }


    public void drawAimationFire(FieldPoint fieldPoint, GameModel model) {
        // Blocks the caller for the length of the painter's animation.
        gamePainter.drawFireAnimation(fieldPoint, model);
    }

    public void showEndDialog(GameProcess gameProcess) {
        // userDialog holds the dialog shown most recently; these methods do not dismiss earlier
        // ones.
        userDialog = new EndGameDialog(context, gameProcess, R.layout.dialog_end_game);
        userDialog.show();
    }

    public void showSuffleDialog(GameProcess gameProcess) {
        userDialog = new ShuffleDialog(context, gameProcess, R.layout.dialog_shuffle);
        userDialog.show();
    }

    public void showRulesDialog() {
        userDialog = new RulesDialog(context, null, R.layout.dialog_rules);
        userDialog.show();
    }

    public void vibrate() {
        if (vibrator != null) {
            // Vibration runs on a new thread for 100 ms; failures are logged only in debug builds.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        vibrator.vibrate(100);
                    } catch (Exception e) {
                        if (Constants.debug) Log.e(Constants.TAG, "Thread vibrate exception", e);
                    }
                }
            };
            thread.start();
        }
    }


    /**
     * Make ads visible.
     */
    public void showAdvertisement() {
        // Shown only when showAd is set, while hideAdvertisement hides the view unconditionally.
        if (showAd)
            adView.setVisibility(View.VISIBLE);
    }

    public void hideAdvertisement() {
        adView.setVisibility(View.INVISIBLE);
    }

    /**
     * Initialise Painter with user and computer cache
     */
    public void initPainter(GameModel userModel, GameModel computerModel, int gameState) {
        // Each model is rendered into its own cache; with gameState 0 the painter draws nothing.
        updateCache(userModel, gameState);
        updateCache(computerModel, gameState);
    }

    public void updateCache(GameModel gameModel, int gameState) {
        gamePainter.updateCache(gameModel, gameState);
    }


}
