/*
 * Hosts the game on a SurfaceView and joins a GameProcess to its worker GameProcessThread.
 * initGameProcess must run before the surface is laid out or touched, since surfaceChanged and
 * onTouchEvent use gameProcess. Touches are forwarded or answered according to the numeric
 * gameProcess.status. The worker and the view meet in two ways: messages sent to the handler, and
 * the isRun flag set under the thread's monitor in startGameThread.
 */
package com.pelmenia.android.battleship.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.game.GameProcessThread;
import com.pelmenia.android.battleship.game.ThreadStatus;
import com.pelmenia.android.battleship.ui.GamePainter;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

  public GameProcess gameProcess;
  public GameProcessThread gameProcessThread;
  private SurfaceHolder surfaceHolder;
  private int fieldWidth, fieldHeight;

  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // Code 3 opens the end dialog and code 1 wakes the worker; other codes are ignored. The
      // handler is given to gameProcess as viewHandler.
      switch (msg.what) {
        case 3:
          gameProcess.uiController.showEndDialog(gameProcess);
          break;
        case 1:
          startGameThread();
          break;
      }
    }
  };

  public GameView(Context context) {
    super(context);
    init(context);
  }

  public GameView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public GameView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context){
    this.surfaceHolder = getHolder();
    surfaceHolder.addCallback(this);
    // Board size comes from string resources; a non-numeric value makes parseInt throw.
    fieldWidth = Integer.parseInt(context.getString(R.string.board_width));
    fieldHeight = Integer.parseInt(context.getString(R.string.board_height));
  }

  public void initGameProcess(GameProcess gameProcess) {
    // Clears the shared pause flag, hands the painter this surface holder, and starts the worker
    // thread at once.
    ThreadStatus.pause = false;
    this.gameProcess = gameProcess;
    gameProcess.uiController.gamePainter = new GamePainter(getContext(), surfaceHolder);
    gameProcess.viewHandler = handler;
    this.gameProcessThread = new GameProcessThread(gameProcess);
    this.gameProcessThread.start();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (Constants.debug) {
      Log.d(Constants.TAG, "w:" + width + " h:" + height);
    }
    // Runs on every size change of the surface; when it is not the user's turn the worker is woken
    // so the other side can move.
    gameProcess.initGame();
    if (!gameProcess.isUserTurn) {
      startGameThread();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {}

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {}

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Status 0 forwards every touch, 3 only shows a hint on finger lift, 4 forwards only on the
    // user's turn while the worker is not running, and 5 opens the end dialog on lift; every touch
    // is consumed.
    if (gameProcess.status == 0) {
      gameProcess.performEvent(event);
    }
    if (gameProcess.status == 3 && event.getAction() == MotionEvent.ACTION_UP) {
      gameProcess.uiController.addShortNotificationMessage(R.string.mode_location_game_first_start);
    }
    if (gameProcess.status == 4 && gameProcess.isUserTurn
        && !gameProcessThread.isRun) {
      gameProcess.performEvent(event);
    }
    if (gameProcess.status == 5 && event.getAction() == MotionEvent.ACTION_UP) {
      gameProcess.uiController.showEndDialog(gameProcess);
    }
    return true;
  }

  public void startGameThread() {
    // notify must be called while holding the thread's monitor, otherwise it throws
    // IllegalMonitorStateException.
    synchronized (gameProcessThread) {
      gameProcessThread.isRun = true;
      gameProcessThread.notify();
    }
  }

}
