/*
 * Package-private activity events that Router receives and forwards to the current Page;
 * onBackPressed returns true when the event was handled.
 */
package com.melratec.game.main.router;

import android.content.Intent;

interface ActivityCallbacks {
    void onPause();

    void onResume();

    void onStop();

    void onStart();

    void onCreate();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean onBackPressed();
}
