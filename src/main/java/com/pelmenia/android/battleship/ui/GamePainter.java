/*
 * Renders both battleship grids onto a SurfaceHolder and checks whether screen points fall on the
 * grid or the buttons, using one fixed layout. During play, updateCache draws each side's field
 * once into an off-screen cache bitmap. Later frames, the shot animation and the sliding
 * transition between the two fields then just blit those caches. During ship arrangement
 * (gameState 0 or 5) the field is redrawn from the model on every call. Screen and cache drawing
 * share one pixel grid of 30px cells with its origin at (10, 91), so model coordinates map the
 * same way everywhere.
 */
package com.pelmenia.android.battleship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.Ship;

public class GamePainter {


    /**
     * Target surface for on-screen frames; the Canvas-taking overloads, drawUserCache and
     * drawComputerCache draw on whatever canvas they are given instead.
     */
    public SurfaceHolder surfaceHolder = null;

    /**
     * Horizontal offset of the user field in pixels, kept between transitions: 0 shows the user
     * field, and -320 is where changeField leaves it after sliding to the computer field.
     */
    private int xDim = 0;
    /**
     * Pixels moved per transition frame; changeField runs 320 / step frames, so 10 gives 32
     * frames. With a step that does not divide 320, xDim would stop short of -320 and drift on
     * later slides.
     */
    private int step = 10;


    private Paint incorrectLocationPaint;
    private Paint animationPaint;

    /**
     * Shot animation: the outer radius starts at initialRadius and drops by moveStep per frame
     * while above resultRadius, so 50, 49, ..., 6 gives 45 frames, each followed by an
     * animationTimeOut pause of 20 ms.
     */
    private int initialRadius = 50;
    private int resultRadius = 5;
    private int moveStep = 1;
    private long animationTimeOut = 20L;
    /**
     * False only on computer level 2, where the blocked cells around ships are not drawn during
     * play.
     */
    private boolean showUnavailableLocation;

    public GamePainter(Context context, SurfaceHolder holder) {
        surfaceHolder = holder;
        BitmapHolder.init(context);
        Options options = Options.getInstance();
        showUnavailableLocation = options.computerLevel != 2;

        incorrectLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        incorrectLocationPaint.setColor(Color.RED);
        // Alpha 60 of 255 makes bitmaps drawn with this paint mostly transparent, which marks
        // misplaced ships.
        incorrectLocationPaint.setAlpha(60);

        animationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animationPaint.setColor(0xff0000ff);
        // drawFireAnimation resets this paint's alpha and style on every frame, so these start
        // values matter only until the first frame.
        animationPaint.setAlpha(40);

    }

    /**
     * In play states the cache is blitted instead of redrawn. A user model selects
     * computerFieldCache and any other model userFieldCache, the same pairing updateCache writes
     * with, so each model is shown from the cache it was rendered into.
     */
    public void draw(GameModel model, int gameState, int arrangmentState) {
        Canvas c = null;
        try {
            c = surfaceHolder.lockCanvas();
            if ((gameState != 0)
                && (5 != gameState)) {
                if (model.isUserModel) {
                    c.drawBitmap(BitmapHolder.bitmapHolder.computerFieldCache, 0, 0, null);
                } else {
                    c.drawBitmap(BitmapHolder.bitmapHolder.userFieldCache, 0, 0, null);
                }
            } else {
                draw(c, model, gameState, arrangmentState);
            }
        }
        finally {
            // Any exception from posting the frame is swallowed and logged only when
            // Constants.debug is set.
            try {
                surfaceHolder.unlockCanvasAndPost(c);
            } catch (Exception e) {
                if (Constants.debug) Log.e(Constants.TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * The surface canvas is locked only to obtain a Canvas, whose target is then switched with
     * setBitmap to the model's cache bitmap. Does nothing in gameState 0. The -1 arrangement state
     * is never read, because drawField uses it only when gameState is 0.
     */
    public void updateCache(GameModel gameMode, int gameState) {
        if (gameState != 0) {
            Canvas c = null;
            try {
                c = surfaceHolder.lockCanvas();
                if (gameMode.isUserModel) {
                    c.setBitmap(BitmapHolder.bitmapHolder.computerFieldCache);
                } else {
                    c.setBitmap(BitmapHolder.bitmapHolder.userFieldCache);
                }
                draw(c, gameMode, gameState, -1);
            } finally {
                try {
                    surfaceHolder.unlockCanvasAndPost(c);
                } catch (Exception e) {
                    if (Constants.debug) Log.e(Constants.TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Blits a cache at a horizontal offset onto a canvas supplied by the caller, who handles
     * locking and posting.
     */
    public void drawUserCache(Canvas c, int xDim) {
        c.drawBitmap(BitmapHolder.bitmapHolder.userFieldCache, xDim, 0, null);
    }

    public void drawComputerCache(Canvas c, int xDim) {
        c.drawBitmap(BitmapHolder.bitmapHolder.computerFieldCache, xDim, 0, null);
    }

    /**
     * In play states the layers go background, blocked cells if enabled, ships, shot marks, then
     * the score row, so marks sit on top of ships. Otherwise the arrangement background and the
     * movable ships are drawn.
     */
    public void draw(Canvas c, GameModel model, int gameState, int arrangmentState) {
        drawField(c, model, gameState, arrangmentState);

        if ((gameState != 0) && (gameState != 5)) {
            if (showUnavailableLocation)
                drawUnavailableLocations(c, model);
            drawShips(c, model);
            drawPoints(c, model);
            drawShipsScore(c, model);
        } else {
            drawShipsForArragment(c, model);
        }
    }

    /**
     * The selection frame is drawn over a fresh copy of the user cache and never into the cache
     * itself, so each call replaces the previous selection on screen.
     */
    public void drawUserSelected(FieldPoint userSelected) {
        Canvas c = null;
        try {
            c = surfaceHolder.lockCanvas();
            c.drawBitmap(BitmapHolder.bitmapHolder.userFieldCache, 0, 0, null);
            drawUserSelected(c, userSelected, 0);
        }
        finally {
            try {
                surfaceHolder.unlockCanvasAndPost(c);
            } catch (Exception e) {
                if (Constants.debug) Log.e(Constants.TAG, e.getMessage(), e);
            }
        }

    }

    private void drawUserSelected(Canvas c, FieldPoint userSelected, int xDimension) {
        if (userSelected != null) {
            // field cells are 30px wide, the field starts at (10, 91)
            int x = userSelected.x * 30 + 10;
            int y = userSelected.y * 30 + 91;
            // The frame bitmap starts 3px up and left of the cell corner. xDimension moves it
            // together with the field during a slide.
            c.drawBitmap(BitmapHolder.bitmapHolder.userSelected, xDimension + x - 3, y - 3, null);
        }
    }


    /**
     * In arrangement (gameState 0), arrangmentState 10 or 11 swaps in the pressed image of the go
     * or shuffle button, and any other value draws both unpressed. In play, a user model gets
     * fieldComputerBm as background, the same pairing as the caches.
     */
    private void drawField(Canvas c, GameModel model, int gameState, int arrangmentState) {
        if (gameState == 0) {
            c.drawBitmap(BitmapHolder.bitmapHolder.fieldArragmentBm, 0, 0, null);
            switch (arrangmentState) {
                case 10: // go button pressed
                    c.drawBitmap(BitmapHolder.bitmapHolder.goButtonClBm, 0, 0, null);
                    c.drawBitmap(BitmapHolder.bitmapHolder.shuffleButtonBm, 0, 0, null);
                    break;
                case 11: // shuffle button pressed
                    c.drawBitmap(BitmapHolder.bitmapHolder.shuffleButtonClBm, 0, 0, null);
                    c.drawBitmap(BitmapHolder.bitmapHolder.goButtonBm, 0, 0, null);
                    break;
                default:
                    c.drawBitmap(BitmapHolder.bitmapHolder.shuffleButtonBm, 0, 0, null);
                    c.drawBitmap(BitmapHolder.bitmapHolder.goButtonBm, 0, 0, null);
            }
        } else {
            if (model.isUserModel) {
                c.drawBitmap(BitmapHolder.bitmapHolder.fieldComputerBm, 0, 0, null);
            } else {
                c.drawBitmap(BitmapHolder.bitmapHolder.fieldUserBm, 0, 0, null);
            }
        }

    }

    /**
     * Every ship of the user model is drawn; ships of the other model appear only once isKilled
     * reports them sunk, so their unsunk positions stay hidden.
     */
    private void drawShips(Canvas c, GameModel model) {
        for (Ship ship : model.ships) {

            if (model.isUserModel) {
                drawShip(c, ship, model.isUserModel);
            } else if (ship.isKilled()) {
                drawShip(c, ship, model.isUserModel);
            }
        }

    }

    /**
     * Centres the bitmap within the cells the ship covers. Example: a horizontal ship of length 4
     * at (2, 5) spans 120px; with a 110px-wide bitmap xStartDelta is 5, giving x = 5 + 10 + 60 =
     * 75. Bitmap arrays are indexed by length - 1. Vertical ships use the rotated set for both
     * sides, and horizontal ones use userShipBms for the user model.
     */
    private void drawShip(Canvas c, Ship ship, boolean isUserModel) {
        int xStartDelta;
        int yStartDelta;
        Bitmap shipBm;
        if (ship.isVertical) {
            shipBm = BitmapHolder.bitmapHolder.shipRotatedBms[ship.length - 1];
            xStartDelta = (30 - shipBm.getWidth()) / 2;
            yStartDelta = ((ship.length * 30) - shipBm.getHeight()) / 2;
        } else {
            if (!isUserModel) {
                shipBm = BitmapHolder.bitmapHolder.shipBms[ship.length - 1];
            } else {
                shipBm = BitmapHolder.bitmapHolder.userShipBms[ship.length - 1];
            }
            xStartDelta = ((ship.length * 30) - shipBm.getWidth()) / 2;
            yStartDelta = (30 - shipBm.getHeight()) / 2;
        }
        int x = xStartDelta + 10 + ship.x * 30;
        int y = yStartDelta + 91 + ship.y * 30;
        c.drawBitmap(shipBm, x, y, null);
    }

    /**
     * For a moving ship, its blocked area is drawn first so the ship lands on top of it. The ship
     * follows, drawn translucent when misplaced. A hover overlay goes last for moving or misplaced
     * ships, at the same corner as the centred ship bitmap.
     */
    private void drawShipsForArragment(Canvas c, GameModel model) {
        for (Ship ship : model.ships) {
            if (ship.isMoving) {
                drawUnavailableLocation(c, ship);
            }
            int xStartDelta;
            int yStartDelta;
            Bitmap shipBm;
            if (ship.isVertical) {
                shipBm = BitmapHolder.bitmapHolder.shipRotatedBms[ship.length - 1];
                xStartDelta = (30 - shipBm.getWidth()) / 2;
                yStartDelta = (ship.length * 30 - shipBm.getHeight()) / 2;
            } else {
                shipBm = BitmapHolder.bitmapHolder.shipBms[ship.length - 1];
                xStartDelta = (ship.length * 30 - shipBm.getWidth()) / 2;
                yStartDelta = (30 - shipBm.getHeight()) / 2;
            }
            int x = xStartDelta + 10 + ship.x * 30;
            int y = yStartDelta + 91 + ship.y * 30;
            if (ship.isIncorrectLocating) {
                c.drawBitmap(shipBm, x, y, incorrectLocationPaint);
            } else {
                c.drawBitmap(shipBm, x, y, null);
            }

            if (ship.isMoving || ship.isIncorrectLocating) {
                if (ship.isVertical) {
                    Bitmap shipHoverBm = BitmapHolder.bitmapHolder.shipHoverRotatedBms[ship.length - 1];
                    c.drawBitmap(shipHoverBm, x, y, null);
                } else {
                    Bitmap shipHoverBm = BitmapHolder.bitmapHolder.shipHoverBms[ship.length - 1];
                    c.drawBitmap(shipHoverBm, x, y, null);
                }
            }
        }
    }

    /**
     * Covers the inclusive cell rectangle from column left, row top to column right, row bottom
     * with noShipBm; columns map to x and rows to y.
     */
    private void drawUnavailableLocation(Canvas c, Ship ship) {
        for (int i = ship.top; i <= ship.bottom; i++) {
            for (int j = ship.left; j <= ship.right; j++) {
                int x = j * 30 + 10;
                int y = i * 30 + 91;
                c.drawBitmap(BitmapHolder.bitmapHolder.noShipBm, x, y, null);
            }
        }
    }

    /**
     * model.points is indexed [row][column]: the outer index i gives y and the inner index j gives
     * x.
     */
    private void drawUnavailableLocations(Canvas c, GameModel model) {
        FieldPoint[][] fieldPoints = model.points;

        for (int i = 0; i < fieldPoints.length; i++) {
            for (int j = 0; j < fieldPoints[i].length; j++) {
                FieldPoint point = fieldPoints[i][j];
                if (point.isUnavailableLocation) {
                    int x = j * 30 + 10;
                    int y = i * 30 + 91;
                    c.drawBitmap(BitmapHolder.bitmapHolder.noShipBm, x, y, null);
                }
            }
        }
    }

    private void drawPoints(Canvas c, GameModel model) {
        FieldPoint[][] fieldPoints = model.points;
        for (int i = 0; i < fieldPoints.length; i++) {
            for (int j = 0; j < fieldPoints[i].length; j++) {
                FieldPoint point = fieldPoints[i][j];
                drawFieldPoint(c, point, 0);
            }
        }
    }

    /**
     * Cells not yet fired at get nothing. Position comes from the point's own x and y rather than
     * its place in the array, and xDim shifts the mark horizontally.
     */
    private void drawFieldPoint(Canvas c, FieldPoint point, int xDim) {
        if (point.isFirePerformed) {
            int x = point.x * 30 + 10;
            int y = point.y * 30 + 91;
            if (point.isShip) {
                // The hit bitmap is taller than a cell and starts 20px above it; its top 20px are
                // transparent, so the mark shows only in its own cell.
                c.drawBitmap(BitmapHolder.bitmapHolder.fireBm, xDim + x - 1, y - 20, null);
            } else {
                c.drawBitmap(BitmapHolder.bitmapHolder.missedFireBm, xDim + x, y, null);
            }
        }
    }

    /**
     * Draws four score groups, from the highest ship-class column down: columns 3 to 0 by default,
     * and 4 to 1 with its own x positions when shipType is 1. Each group lays out score[0] check
     * marks and then score[1] crosses side by side from scoreX[i]. Example: score[0][3] = 1 and
     * score[1][3] = 2 give one check and then two crosses, each advanced by its sign width.
     */
    private void drawShipsScore(Canvas c, GameModel model) {
        int[][] score = model.getShipsScoreCount();
        int shipType = 3;
        int[] scoreX = BitmapHolder.bitmapHolder.scoreClassicX;
        if (model.shipType == 1) {
            shipType++;
            scoreX = BitmapHolder.bitmapHolder.scoreUsX;
        }
        for (int i = 0; i < 4; i++) {
            int x = scoreX[i];
            for (int j = 0; j < score[0][shipType]; j++) {
                c.drawBitmap(BitmapHolder.bitmapHolder.signCheck, x, BitmapHolder.bitmapHolder.scoreY, null);
                x+= BitmapHolder.bitmapHolder.signCheckLength;
            }
            for (int j = 0; j < score[1][shipType]; j++) {
                c.drawBitmap(BitmapHolder.bitmapHolder.signCross, x, BitmapHolder.bitmapHolder.scoreY, null);
                x+= BitmapHolder.bitmapHolder.signCrossLength;
            }
            shipType--;
        }
    }

    /**
     * From xDim 0 the field slides left to -320, showing the computer cache, which is drawn 320px
     * to the right of the user cache. From any other offset it slides back right. Frames are
     * posted back to back with no pause, and the user selection moves with the user field.
     */
    public void changeField(GameModel userMode, GameModel comModel, FieldPoint userSelected) {
        int direction;
        if (xDim != 0) direction = 1;
        else direction = -1;

        int stepsCount = 320 / step;
        for (int i = 0; i < stepsCount; i++) {
            Canvas c = surfaceHolder.lockCanvas();
            try {
                xDim += step * direction;
                c.drawBitmap(BitmapHolder.bitmapHolder.userFieldCache, xDim, 0, null);
                if (userSelected != null) {
                    drawUserSelected(c, userSelected, xDim);
                }
                c.drawBitmap(BitmapHolder.bitmapHolder.computerFieldCache, xDim + 320, 0, null);
            } finally {
                surfaceHolder.unlockCanvasAndPost(c);
            }
        }

    }

    /**
     * The circles are centred on the cell (+15 is half a 30px cell). Afterwards the shot result is
     * written into the cache that draw uses for this model, so later blits include the mark.
     * Blocks the calling thread for about 45 × 20 ms = 0.9 s plus drawing time.
     */
    public void drawFireAnimation(FieldPoint point, GameModel model) {
        int x = point.x * 30 + 10 + 15;
        int y = point.y * 30 + 91 + 15;
        Bitmap fieldCache;
        Canvas c;
        if (model.isUserModel) fieldCache = BitmapHolder.bitmapHolder.computerFieldCache;
        else fieldCache = BitmapHolder.bitmapHolder.userFieldCache;
        for (int i = initialRadius; i > resultRadius; i -= moveStep) {

            c = surfaceHolder.lockCanvas();
            try {
                c.drawBitmap(fieldCache, 0, 0, null);
                // Alpha and style must be reset every frame because the previous frame ended with
                // STROKE at alpha 80. Each frame draws a faint filled shrinking circle, a stronger
                // filled centre dot, then outlines of both.
                animationPaint.setAlpha(40);
                animationPaint.setStyle(Paint.Style.FILL);
                c.drawCircle(x, y, i, animationPaint);
                animationPaint.setAlpha(120);
                c.drawCircle(x, y, resultRadius, animationPaint);
                animationPaint.setAlpha(80);
                animationPaint.setStyle(Paint.Style.STROKE);
                animationPaint.setStrokeWidth(1);
                c.drawCircle(x, y, i, animationPaint);
                c.drawCircle(x, y, resultRadius, animationPaint);
            } finally {
                surfaceHolder.unlockCanvasAndPost(c);
                if (i > resultRadius)
                    sleep(animationTimeOut);

            }

        }
        c = surfaceHolder.lockCanvas();
        try {
            // Retargets the surface canvas to the cache so drawFieldPoint paints into the cache
            // bitmap instead of the screen.
            c.setBitmap(fieldCache);
            drawFieldPoint(c, point, 0);
        } finally {
            surfaceHolder.unlockCanvasAndPost(c);
        }


    }

    /**
     * The bounds are strict, so the border is excluded: the grid spans 300px (10 cells of 30px)
     * from (10, 91), so x = 10 or y = 391 counts as outside.
     */
    public boolean isBattleFieldClick(float x, float y) {
        if ((x > 10) && (x < 310)
            && (y > 91) && (y < 391)) {
            return true;
        }
        return false;
    }

    public boolean isGoClicked(float x, float y) {
        return BitmapHolder.bitmapHolder.goButtonRectF.contains(x, y);
    }

    public boolean isShuffleClicked(float x, float y) {
        return BitmapHolder.bitmapHolder.shuffleButtonRectF.contains(x, y);
    }

    /**
     * An interruption only ends the pause early and is logged in debug builds; the interrupt is
     * not set again.
     */
    private void sleep(long timeOut) {
        try {
            Thread.sleep(timeOut);
        } catch (InterruptedException e) {
            if (Constants.debug) Log.e(Constants.TAG, e.getMessage(), e);
        }
    }
}
