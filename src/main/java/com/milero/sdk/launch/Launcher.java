/*
 * Abstract pairing of a Context with a way to launch intents under a request code.
 */
package com.milero.sdk.launch;

import android.content.Context;
import android.content.Intent;

public abstract class Launcher {

    public abstract Context getContext();

    public abstract void launch(Intent intent, int requestCode);

}
