/*
 * Starts an ACTION_VIEW intent for the fixed market search URI in Constants, using the activity
 * passed at construction.
 */
package com.pelmenia.android.battleship.listners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelmenia.android.battleship.Constants;

/**
 * Opens the market search for the commercial version of the game.
 */
public class AdButtonListner implements View.OnClickListener {

    private Activity activity;

    public AdButtonListner(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_SEARCH_COMMERSIAL)));
    }
}
