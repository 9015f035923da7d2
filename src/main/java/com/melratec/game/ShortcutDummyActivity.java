/*
 * Finishes in onCreate, so the activity closes at once without showing any content.
 */
package com.melratec.game;

import android.app.Activity;
import android.os.Bundle;

public class ShortcutDummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
