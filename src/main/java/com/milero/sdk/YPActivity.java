/*
 * Base activity that plays a series of splash images named in an asset file, then hands control to
 * the subclass. startSplash loads the names, calls onSplashBefore, and then either shows the first
 * image or calls onSplashFinish straight away. Each showSplashImage call fades in one image,
 * advances splashIndex and, three seconds later, shows the next name or finishes. startSplash must
 * set splashes and imageView before showSplashImage runs.
 */
package com.milero.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class YPActivity extends Activity {
    public static final String SPLASH_CONFIG_FILENAME = "splash_yp";

    /**
     * Position in splashes of the image being shown; showSplashImage increments it after starting
     * each image.
     */
    public int splashIndex = 0;
    public List<String> splashes;

    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Looks up the drawable by name at runtime. The animation fades from 0.2 to full opacity over
     * one second, then holds at full opacity for two seconds, so it spans three seconds, which
     * matches the 3000 ms delay before the next step.
     */
    private void showSplashImage(String imagename) {
        Log.e("yp", "show splash message : " + imagename);
        imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
                getResources().getIdentifier(imagename, "drawable", getPackageName())));

        AnimationSet animationSet = new AnimationSet(false);

        Animation anim = new AlphaAnimation(0.2f, 1f);
        anim.setDuration(1000);//1秒完成动画

        Animation animation2 = new AlphaAnimation(1.0f, 1.0f);
        animation2.setDuration(2000);

        //加入动来
        animationSet.addAnimation(anim);
        animationSet.addAnimation(animation2);
        imageView.startAnimation(animationSet);

        splashIndex ++ ;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (splashes.size() > splashIndex) {
                    String newImage = splashes.get(splashIndex);
                    if (!TextUtils.isEmpty(newImage))
                        showSplashImage(newImage);
                } else {
                    onSplashFinish();
                }

            }
        }, 3000);
    }

    public void startSplash(Bundle bundle) {
        splashes = new ArrayList<String>();
        String info = getFromAssets(SPLASH_CONFIG_FILENAME);
        if(!TextUtils.isEmpty(info)){
            // Example: the asset text "a:b::c" splits into a, b, "", c, and removeAll drops the
            // empty entry, leaving three images. Because getFromAssets joins lines with no
            // separator, names must be separated by colons, not by line breaks.
            String[] array = info.split(":");
            splashes.addAll(Arrays.asList(array));
            splashes.removeAll(Arrays.asList(""));
        }

        onSplashBefore(this, bundle);

        if(splashes.size() > 0) {
            setContentView(getResources().getIdentifier("yp_splash", "layout", getPackageName()));
            imageView = (ImageView)findViewById(getResources().getIdentifier("iv_splash", "id", getPackageName()));
            showSplashImage(splashes.get(splashIndex));
        } else {
            onSplashFinish();
        }
    }

    /**
     * Returns the whole asset text with line breaks dropped, so lines "a:" and "b" give "a:b". Any
     * failure to open or read gives "", which leaves splashes empty and sends startSplash straight
     * to onSplashFinish.
     */
    public String getFromAssets(String fileName){
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while((line = bufReader.readLine()) != null)
                result += line;
        } catch(Exception e) {
            result = "";
        }
        return result;
    }

    public abstract void onSplashFinish();

    public abstract void onSplashBefore(Context context, Bundle bundle);

}
