package com.melratec.game.main.service;

import android.app.Activity;
import android.os.Bundle;

public class KeepForegroundActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
