/*
 * Opens MainActivity, then finishes itself so that pressing back does not return here.
 */
package com.melratec.game;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.launch(this);
        finish();
    }
}
