/*
 * Loads every game bitmap from drawable resources into one shared instance and keeps fixed pixel
 * layout values for the buttons and score signs. The static init builds that instance on its first
 * call only. The constructor decodes the field backgrounds, then uses createShipBitmap to build
 * each ship's normal and hover bitmaps together with rotated copies, then decodes the user ship
 * images, field point marks, buttons and signs. Field initializers run before the constructor
 * body, so the button rectangles are computed from the coordinate fields below.
 */
package com.pelmenia.android.battleship.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.pelmenia.android.battleship.R;

/**
 * Singleton that creates and holds all the necessary bitmaps
 * 
 */
public class BitmapHolder {

    /**
     * Top-left pixel of the go button; with goSize 73 its hit rectangle spans x 181 to 254 and y
     * 398 to 471.
     */
    public int xGo = 181;
    
    public int yGo = 398;
    
    public int goSize = 73;
    
    /**
     * With shuffleSize 60 the shuffle rectangle spans x 72 to 132 and y 406 to 466.
     */
    public int xShuffle = 72;
    
    public int yShuffle = 406;
    
    public int shuffleSize = 60;
    
    public Bitmap fieldArragmentBm;

    /** Bitmaps that used in tied to the ui */
    public Bitmap fieldUserBm;
    
    public Bitmap fieldComputerBm;

    /** Bitmaps with the ships */
    public Bitmap[] shipBms = new Bitmap[5];
    
    /**
     * Copies of shipBms turned by the constructor's -90 degree matrix, at the same indices.
     */
    public Bitmap[] shipRotatedBms = new Bitmap[5];
    
    public Bitmap[] shipHoverBms = new Bitmap[5];
    
    public Bitmap[] shipHoverRotatedBms = new Bitmap[5];

    /**
     * Index 0 holds ship1_user and index 4 holds ship5_user, matching the order of shipBms.
     */
    public Bitmap[] userShipBms = new Bitmap[5];

    /** Bitmaps with the field points states */
    public Bitmap fireBm;
    
    public Bitmap missedFireBm;
    
    public Bitmap noShipBm;
    
    public Bitmap userSelected;

    /** Bitmaps with the buttons */
    public Bitmap goButtonBm;
    
    public Bitmap goButtonClBm;
    
    public RectF goButtonRectF;
    
    public Bitmap shuffleButtonBm;
    
    public Bitmap shuffleButtonClBm;
    
    public Bitmap rotateBtn;
    
    public RectF shuffleButtonRectF;

    /** Bitmaps with the information about the score */
    public Bitmap signCheck, signCross;
    
    /**
     * Score layout in pixels: one shared row and two sets of four x positions.
     */
    public int scoreY = 465;
    
    public int[] scoreClassicX = {42, 108, 179, 248};
    
    public int[] scoreUsX = {42, 113, 184, 268};
    
    public int signCheckLength = 11;
    
    public int signCrossLength = 9;
    
    /**
     * Allocated as soon as an instance is built; RGB_565 stores two bytes per pixel with no alpha,
     * so each 320 by 480 cache takes 307200 bytes.
     */
    public Bitmap userFieldCache = Bitmap.createBitmap(320,
            480, Bitmap.Config.RGB_565);
    
    public Bitmap computerFieldCache = Bitmap.createBitmap(320,
            480, Bitmap.Config.RGB_565);
    
    /**
     * Set once by init and kept for the life of the class.
     */
    public static BitmapHolder bitmapHolder;

    /**
     * BitmapHolder creates instances of bitmaps with given context
     *
     * @param context
     */
    public BitmapHolder(Context context) {
        Resources res = context.getResources();

        //create bitmap for field
        fieldArragmentBm = BitmapFactory.decodeResource(res, R.drawable.field_arragement);
        fieldUserBm = BitmapFactory.decodeResource(res, R.drawable.field_user);
        fieldComputerBm = BitmapFactory.decodeResource(res, R.drawable.field_computer);

        //create bitmap for ships
        int index = 0;
        Matrix matrix = new Matrix();
        // A single matrix is shared by all five ship calls; negative degrees turn the image a
        // quarter turn counterclockwise on screen.
        matrix.postRotate(-90);
        
        // The post-increment passes 0 to 4 in call order, so ship1 lands in slot 0 and ship5 in
        // slot 4; reordering these calls moves the slots.
        createShipBitmap(res, R.drawable.ship1, R.drawable.ship1_hover, index++, matrix);
        createShipBitmap(res, R.drawable.ship2, R.drawable.ship2_hover, index++, matrix);
        createShipBitmap(res, R.drawable.ship3, R.drawable.ship3_hover, index++, matrix);
        createShipBitmap(res, R.drawable.ship4, R.drawable.ship4_hover, index++, matrix);
        createShipBitmap(res, R.drawable.ship5, R.drawable.ship5_hover, index++, matrix);

        // Reset so the user ship images fill slots 0 to 4 in the same order.
        index = 0;
        userShipBms[index++] = BitmapFactory.decodeResource(res, R.drawable.ship1_user);
        userShipBms[index++] = BitmapFactory.decodeResource(res, R.drawable.ship2_user);
        userShipBms[index++] = BitmapFactory.decodeResource(res, R.drawable.ship3_user);
        userShipBms[index++] = BitmapFactory.decodeResource(res, R.drawable.ship4_user);
        userShipBms[index++] = BitmapFactory.decodeResource(res, R.drawable.ship5_user);

        //create bitmap for field points
        fireBm = BitmapFactory.decodeResource(res, R.drawable.fp_fire);
        missedFireBm = BitmapFactory.decodeResource(res, R.drawable.fp_missed);
        noShipBm = BitmapFactory.decodeResource(res, R.drawable.fp_unavailable_fire);
        userSelected = BitmapFactory.decodeResource(res, R.drawable.fp_user_selected);

        //create buttons
        goButtonBm = BitmapFactory.decodeResource(res, R.drawable.ui_btn_go);
        goButtonClBm = BitmapFactory.decodeResource(res, R.drawable.ui_btn_go_cl);
        // Moving xGo, yGo or goSize moves the touch area together with the drawn position.
        goButtonRectF = new RectF(xGo, yGo , xGo + goSize, yGo + goSize);

        shuffleButtonBm = BitmapFactory.decodeResource(res, R.drawable.ui_btn_shuffle);
        shuffleButtonClBm = BitmapFactory.decodeResource(res, R.drawable.ui_btn_shuffle_cl);
        shuffleButtonRectF = new RectF(xShuffle, yShuffle, xShuffle + shuffleSize, yShuffle + shuffleSize);

        //create information about game
        signCheck = BitmapFactory.decodeResource(res, R.drawable.sign_check);
        signCross = BitmapFactory.decodeResource(res, R.drawable.sign_cross);
        rotateBtn = BitmapFactory.decodeResource(res, R.drawable.ui_btn_rotate);
    }

    /**
     * Init.
     *
     * @param ctx
     */
    public static void init(Context ctx){
        // Later calls keep the first instance and ignore the context they pass.
        if (bitmapHolder == null){
            bitmapHolder = new BitmapHolder(ctx);
        }
    }

    /**
     * Creates bitmaps for ships
     *
     * @param res
     * @param bmIds
     * @param bmIdsHover
     * @param index
     * @param giveToMeAMatrixHahaha
     */
    private void createShipBitmap(Resources res, int bmIds, int bmIdsHover, int index,
            Matrix giveToMeAMatrixHahaha){
        Bitmap bitmap;

        bitmap = BitmapFactory.decodeResource(res, bmIds);
        shipBms[index] = bitmap;
        // Covers the whole source bitmap with filtering on; the quarter turn swaps the dimensions,
        // so a 40 by 120 image becomes 120 by 40.
        shipRotatedBms[index] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), giveToMeAMatrixHahaha, true);

        bitmap = BitmapFactory.decodeResource(res, bmIdsHover);
        shipHoverBms[index] = bitmap;
        // The hover version is rotated by the same matrix, so normal and hover images keep
        // matching sizes.
        shipHoverRotatedBms[index] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), giveToMeAMatrixHahaha, true);
    }

}
