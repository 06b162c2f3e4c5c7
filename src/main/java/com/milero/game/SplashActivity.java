/*
 * Hooks the splash flow: nothing runs before it, and at its end the game activity starts and this
 * one finishes so Back skips the splash.
 */
package com.milero.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lib.platform.sdk.YPSplashActivity;

/**
 * The launcher: protocol dialog, splash images, then the game.
 */
public class SplashActivity extends YPSplashActivity {

    @Override
    public void onSplashBefore(Context context, Bundle bundle) {
    }

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(this, H5GameActivity.class));
        finish();
    }
}
