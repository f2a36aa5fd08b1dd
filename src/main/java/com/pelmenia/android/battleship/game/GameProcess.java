/*
 * Drives one battleship match from ship placement to the end. Touch events from the UI are routed
 * by the current status: first to move, rotate and shuffle the user's ships, then to swipe between
 * fields and pick a target cell. Confirming a target posts MODE_RUN_FIRE_THREAD to viewHandler.
 * perforFireTurn, which blocks and so runs off the UI thread, then resolves the user's shot and
 * the computer's run of shots, with pauses between them. All drawing goes through uiController,
 * and status, isUserTurn and prevSelectedPoint are the state shared by the touch handlers and the
 * fire turn.
 */
package com.pelmenia.android.battleship.game;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.Ship;
import com.pelmenia.android.battleship.model.ShipLocator;
import com.pelmenia.android.battleship.strategy.FireStrategy;
import com.pelmenia.android.battleship.ui.UIController;

import java.io.Serializable;

public class GameProcess implements Serializable {
	
	/**
	 * Saved games are read back with Java serialization, so changing this makes older saved files
	 * fail to load, and GameState.readState then returns null.
	 */
	private static final long serialVersionUID = 41313000666996303L;
	
	/**
	 * Transient fields are null after deserialization and must be set again before initGame, touch
	 * handling or a fire turn.
	 */
	public transient Handler viewHandler;

	public transient UIController uiController;
	
	public FireStrategy fireStrategy;
	
	public GameModel userModel;
	
	public GameModel computerModel;
	
	/**
	 * During placement this is the last cell touched on the user field; during battle it is the
	 * target cell picked on the computer field, cleared after each user shot.
	 */
	public FieldPoint prevSelectedPoint;
	
	/**
	 * Once status is STATUS_FINISHED this also tells who won, since a winning hit leaves the
	 * shooter's turn in place.
	 */
	public boolean isUserTurn = true;
	
	/**
	 * Button press flags are set on down and checked on up, so a button acts only when both press
	 * and release land on it.
	 */
	private boolean isShuffleDown;
	
	private boolean isGoDown;
	
	/**
	 * Both time-outs are milliseconds given to sleep, so a notify on this object ends them early.
	 */
	public long BOARD_SWITCH_TIME_OUT = 2000;// 2 sec.
	
	public long FIRE_TIME_OUT = 500;// 0.5 sec.
    
	/**
	 * One of the Constants.STATUS_* values; it is serialized, so a restored game resumes in the
	 * same phase.
	 */
	public int status;
	
	/**
	 * Set when a move happens during battle, so the up event is read as a swipe rather than a tap.
	 */
	private boolean isMoving;
	
	/**
	 * Whether the battle view currently shows the user's own field during the user's turn.
	 */
	private boolean isUserFieldSelected;
	
	/**
	 * X of the last press during battle, used for the swipe distance.
	 */
	private float downX;
	
	
	public GameProcess(FireStrategy fireStrategy, GameModel userModel, GameModel computerModel) {
		this.fireStrategy = fireStrategy;
		this.userModel = userModel;
		this.computerModel = computerModel;
	}
	
	/**
	 * Each action goes to one handler; other actions, such as cancel, are ignored.
	 */
	public void performEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			performDownEvent(event);
		}
		
		if (MotionEvent.ACTION_MOVE == event.getAction()) {
			performMovingEvent(event);
		}
		
		if (MotionEvent.ACTION_UP == event.getAction()) {
			performUpEvent(event);
		}
	}

	public void initGame() {
		// Needs uiController set; the two battle statuses show the computer field, and any other
		// status shows the user field for placement.
		uiController.initPainter(userModel, computerModel, status);
		
		if (status == Constants.STATUS_STARTED_WAIT_USER || status == Constants.STATUS_STARTED) {
			drawComputerModel(-1);
		} else {
			drawUserModel(-1);
		}
	}
	
	public void performDownEvent(MotionEvent e) {
		
		if (status == Constants.STATUS_STARTED) {
			downX = e.getX();
		}
		
		if (status == Constants.STATUS_SHIP_LOCATION) {
			if (uiController.isShuffleClicked(e.getX(), e.getY())) {
				isShuffleDown = true;
				drawUserModel(11);// redraw button with selection
			}

			if (uiController.isGoClicked(e.getX(), e.getY())) {
				isGoDown = true;
				drawUserModel(10);
			}
		}
		
		// A press on a ship cell marks the ship as both moving and rotating; a later drag clears
		// rotating, so only a plain tap rotates the ship on release.
		if (status == Constants.STATUS_SHIP_LOCATION && uiController.isBattleFieldClick(e.getX(), e.getY())) {
			
			FieldPoint point = getTouchedPoint(userModel, e);
			
			if (point != null) {

				Ship ship = userModel.findShipForPoint(point);

				if (ship != null) {
					prevSelectedPoint = point;
					ship.isMoving = true;
					ship.isRotating = true;
					drawUserModel(0);
				}
			}
		}
	}
	
	public void performMovingEvent(MotionEvent e) {
		
		if (status == Constants.STATUS_SHIP_LOCATION && uiController.isBattleFieldClick(e.getX(), e.getY())) {

			FieldPoint point = getTouchedPoint(userModel, e);
			Ship ship = userModel.getMovingShip();
			
			if (ship != null) {
				
				boolean isMoved = false;
				
				// Each axis that changed triggers a one-cell move in that direction, and any move
				// cancels the pending rotation; if both axes changed, isMoved reflects only the
				// last move.
				if (point.y - prevSelectedPoint.y < 0) {
					isMoved = ShipLocator.moveToPoint(ship, Constants.DIRECTION_UP, userModel);
					ship.isRotating = false;
				}
				
				if (point.y - prevSelectedPoint.y > 0) {
					isMoved = ShipLocator.moveToPoint(ship, Constants.DIRECTION_DOWN, userModel);
                    ship.isRotating = false;
				}
				
				if (point.x - prevSelectedPoint.x < 0) {
					isMoved = ShipLocator.moveToPoint(ship, Constants.DIRECTION_LEFT, userModel);
                    ship.isRotating = false;
				}
				
				if (point.x - prevSelectedPoint.x > 0) {
					isMoved = ShipLocator.moveToPoint(ship, Constants.DIRECTION_RIGHT, userModel);
                    ship.isRotating = false;
				}
				
				if (isMoved) {
					drawUserModel(2);
				}

				// Storing the current cell makes each step relative to the last one, so a drag
				// across three cells moves the ship three times.
				prevSelectedPoint = point;
			}
		}
		
		if (Constants.STATUS_STARTED == status) {
			isMoving = true;
		}
	}
	
	public void performUpEvent(MotionEvent e) {
		
		if (status == Constants.STATUS_SHIP_LOCATION) {
			Ship ship = userModel.getRotatingShip();
			
			if (ship != null) {
				ship.isRotating = false;
				// A ship still flagged as rotating was tapped without a drag, so it is turned
				// around the touched cell.
				ShipLocator.rotateShip(prevSelectedPoint, ship, userModel);
				drawUserModel(1);
			}
			
			ship = userModel.getMovingShip();
			
			if (ship != null) {
				ship.isMoving = false;
			}

			// Shuffle acts only if released on the same button that was pressed.
			if (isShuffleDown && uiController.isShuffleClicked(e.getX(), e.getY())) {
				isShuffleDown = false;
				drawUserModel(1);
				uiController.showSuffleDialog(this);
			}
			
			if (isGoDown && uiController.isGoClicked(e.getX(), e.getY())) {
				isGoDown = false;
				drawUserModel(1);
				
				// The game starts only when no ship is flagged as wrongly placed; otherwise an
				// alert is shown and placement continues.
				if (isAllShipLocated()) {
					Options options = Options.getInstance();
					// In two-device mode the user who moves first gets STATUS_STARTED_WAIT_USER
					// instead of STATUS_STARTED; initPainter below runs after this, so it gets the
					// new status.
					status = Constants.STATUS_STARTED;
					if (!options.isSingleGameMode() && isUserTurn) {
						status = Constants.STATUS_STARTED_WAIT_USER;
						uiController.addShortNotificationMessage(R.string.mode_location_game_first_start);
					}
					
					userModel.updateAllShipsPoints();
					
					if (!options.isSingleGameMode()) {
						// The user's fleet is sent to the other device as MESSAGE_USER_FIELD
						// followed by the GameState.toString text.
						BluetoothAccess.getDefaultAccess().write((Constants.MESSAGE_USER_FIELD+GameState.toString(userModel)).getBytes());
					}
					computerModel.updateAllShipsPoints();
					uiController.initPainter(userModel, computerModel, status);
                    drawComputerModel(1);
                    uiController.showAdvertisement();
                    if (!options.isSingleGameMode()) {
                    	// When the other side moves first, the fire thread is started at once.
                    	if (!isUserTurn) {
                    		viewHandler.sendEmptyMessage(Constants.MODE_RUN_FIRE_THREAD);
	                    }
					}
				} else {
					uiController.addShortNotificationMessage(R.string.mode_location_start_alert);
				}
			}
			
			// A press released off the button clears its pressed look without acting.
			if (isGoDown && !uiController.isGoClicked(e.getX(), e.getY())) {
				isGoDown = false;
				drawUserModel(-1);
			}
			
			if (isShuffleDown && !uiController.isShuffleClicked(e.getX(), e.getY())) {
				isShuffleDown = false;
				drawUserModel(-1);
			}
			
			// Cleared so that the battle, and the next placement touch, start with no selected
			// cell.
			prevSelectedPoint = null;
		}
		
		if (Constants.STATUS_STARTED == status && isUserTurn && isMoving) {
			isMoving = false;

			// Swipe test: a leftward drag of more than 100 px shows the user's field, and anything
			// less returns to the computer field. Example: a press at x=300 and release at x=150
			// give 150 > 100, so the view switches to the user field.
			if (downX - e.getX() > 100 && !isUserFieldSelected) {
				isUserFieldSelected = !isUserFieldSelected;
				uiController.changeView(userModel, computerModel, prevSelectedPoint);
				return;
			}
			
			if (downX - e.getX() < 100 && isUserFieldSelected) {
				isUserFieldSelected = !isUserFieldSelected;
				uiController.changeView(userModel, computerModel, prevSelectedPoint);
				return;
			}	
		}

		// A tap while the user's field is shown switches back to the computer field instead of
		// picking a target.
		if (Constants.STATUS_STARTED == status && isUserTurn && isUserFieldSelected) {	
			isUserFieldSelected = !isUserFieldSelected;
			uiController.changeView(userModel, computerModel, prevSelectedPoint);
		} else if (Constants.STATUS_STARTED == status && isUserTurn && uiController.isBattleFieldClick(e.getX(), e.getY())) {
			// The first tap on a cell only selects it; a second tap on the same cell returns true
			// and starts the fire thread.
			boolean result = selectUserFirePoint(e);
			uiController.drawUserSelected(prevSelectedPoint);
			if (result) {
				viewHandler.sendEmptyMessage(Constants.MODE_RUN_FIRE_THREAD);
			}
		}
	}
	
	/**
	 * A user hit keeps isUserTurn true, so the computer part is skipped and the user shoots again.
	 * A miss hands over to the computer, which keeps shooting while it hits, user ships remain and
	 * the game is not paused.
	 */
	public void perforFireTurn() {
		
		if (isUserTurn) {
			drawComputerModel(-1);
			isUserTurn = performUserFire();
            drawComputerModel(-1);
		}
		
		if (!isUserTurn && status == Constants.STATUS_STARTED) {
			sleep(BOARD_SWITCH_TIME_OUT);
			uiController.changeView(userModel, computerModel, prevSelectedPoint);
			while (performComputerFire() && isNotGameFinish(userModel) && !ThreadStatus.pause) {
				drawUserModel(-1);
				sleep(FIRE_TIME_OUT);
			}
			
			// When paused, the turn stops here and leaves the status and turn flags as they are.
			if (ThreadStatus.pause) {
				return;
			}
			
			drawUserModel(-1);
			sleep(BOARD_SWITCH_TIME_OUT);
			// If the user's fleet is gone, the computer has won and isUserTurn stays false;
			// otherwise the view goes back to the computer field for the user's turn.
			if (!isNotGameFinish(userModel)) {
				status = Constants.STATUS_FINISHED;
			} else {
				uiController.changeView(userModel, computerModel, prevSelectedPoint);
				isUserTurn = true;
			}
		}
		
		if (status == Constants.STATUS_FINISHED) {
			// After a computer win the view shows the computer field before MODE_FINISH is sent.
			if (!isUserTurn) {
				uiController.changeView(userModel, computerModel, null);
				drawComputerModel(-1);
			}
			viewHandler.sendEmptyMessage(Constants.MODE_FINISH);
		}
	}
	
	/**
	 * Every computer shot counts in computerModel.score, hit or miss; the return value is whether
	 * the shot hit, so the caller's loop continues only on hits.
	 */
	private boolean performComputerFire() {
		FieldPoint point = fireStrategy.fire();
		point.isFirePerformed = true;
		if (point.isShip) {
			uiController.playFireSound();
		} else {
			uiController.playMissedSound();
		}
		isUserTurn = !point.isShip;
		uiController.drawAimationFire(point, userModel);
		
		computerModel.score++;
		
		if (point.isShip) {
			uiController.vibrate();
			Ship ship = userModel.findShipForPoint(point);
			if (ship.isKilled()) {
				uiController.updateCache(userModel, status);
			}
		}
		
		return point.isShip;
	}
	
	/**
	 * Shots on already fired cells are ignored; moving the selection clears the mark on the old
	 * cell, so only one cell stays marked.
	 */
	private boolean selectUserFirePoint(MotionEvent event) {
        FieldPoint point = getTouchedPoint(computerModel, event);
        
        if (point.isFirePerformed) {
        	return false;
        }
        
        point.isUserSelected = true;
        
        if (prevSelectedPoint == null) {
        	prevSelectedPoint = point;
        	uiController.addUserFireNotification();
        	return false;
        }
        
        if (!prevSelectedPoint.equals(point)) {
        	prevSelectedPoint.isUserSelected = false;
        	prevSelectedPoint = point;
        	uiController.addUserFireNotification();
        	return false;
        }
        return true;
	}
	
	/**
	 * A hit adds a point and then removes it, so userModel.score counts only misses. Example:
	 * three shots with one hit raise the score by two.
	 */
	private boolean performUserFire() {
		uiController.removeUserFireNotification();
		fireStrategy.oponentFire(prevSelectedPoint);
		userModel.score++;
		prevSelectedPoint.isFirePerformed = true;
		prevSelectedPoint.isUserSelected = false;
		if (prevSelectedPoint.isShip) {
			uiController.playFireSound();
		} else {
			uiController.playMissedSound();
		}
		isUserTurn = prevSelectedPoint.isShip;
		
		uiController.drawAimationFire(prevSelectedPoint, computerModel);
		
		if (prevSelectedPoint.isShip) {
			uiController.vibrate();
			userModel.score--;
			Ship ship = computerModel.findShipForPoint(prevSelectedPoint);
		    if (ship.isKilled()) {
		    	computerModel.updateUnavailableLocations(ship);
		    	uiController.updateCache(computerModel, status);
		    }
		}
		
		if (!isNotGameFinish(computerModel)) {
            status = Constants.STATUS_FINISHED;
		}
		
		boolean result = prevSelectedPoint.isShip;
		// Cleared so the next target must be picked again with two taps.
		prevSelectedPoint = null;
		return result;
	}
	
	public void drawComputerModel(int actionType) {
		uiController.draw(computerModel, status, actionType);
	}
	
	public void drawUserModel(int actionType) {
		uiController.draw(userModel, status, actionType);
	}
	
	/**
	 * Maps screen pixels to a cell, and points is indexed row first. Example: x=55 and y=151 give
	 * column (55-10)/30 = 1 and row (151-91)/30 = 2, so points[2][1]. Touches outside the 10x10
	 * grid return null.
	 */
	private FieldPoint getTouchedPoint(GameModel model, MotionEvent event) {
		FieldPoint result = null;
        
        // field starts at (10, 91) on screen, cells are 30 px, 10x10 cells
        int x = (int) (event.getX() - 10.0F) / 30;
        int y = (int) (event.getY() - 91.0F) / 30;
        
        if (x < 10 && x >= 0 && 
        		y < 10 && y >= 0) {
        	result = model.points[y][x];
        }
        
        return result;
	}

	/**
	 * True while any ship is not killed; a model with no ships counts as finished.
	 */
	public boolean isNotGameFinish(GameModel model) {
		boolean result = false;
		for(Ship s : model.ships) {
			if (!s.isKilled()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * True unless some ship is flagged isIncorrectLocating.
	 */
	private boolean isAllShipLocated() {
		boolean result = true;
		
		Ship[] ships = userModel.ships;
		for(Ship s : ships) {
			if (s.isIncorrectLocating) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * After a finish, isUserTurn names the winner, so this is the winner's score.
	 */
	public int getScore() {
		return isUserTurn ? userModel.score : computerModel.score;
	}
	
	/**
	 * Read as the winner only once status is STATUS_FINISHED, because isUserTurn changes
	 * throughout play.
	 */
	public boolean isUserWin() {
		return isUserTurn;
	}
	
	
	/**
	 * Waits on this object's monitor rather than using Thread.sleep, so a notify on this
	 * GameProcess ends the pause early; an interrupt is logged and also ends it.
	 */
	private void sleep(long timeOut) {
		try {
		    synchronized (this) {
			    wait(timeOut);
		    }
		} catch (InterruptedException e) {
		    if (Constants.debug) Log.e(Constants.TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Posts MODE_STOP_THREAD to viewHandler and returns at once.
	 */
	public void stop() {
		viewHandler.sendEmptyMessage(Constants.MODE_STOP_THREAD);
	}
}
