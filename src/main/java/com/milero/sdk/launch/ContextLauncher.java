/*
 * Starts an intent from a held Context, choosing the call by the context's type so that an
 * Activity can receive a result.
 */
package com.milero.sdk.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ContextLauncher extends Launcher{

    public Context context;

    public ContextLauncher(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void launch(Intent intent, int requestCode) {
        // A non-Activity context cannot receive results. So requestCode is dropped, and NEW_TASK
        // is required to start an activity from outside one.
        if( context instanceof Activity ){
            ((Activity)this.context).startActivityForResult(intent,requestCode);
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }
}
