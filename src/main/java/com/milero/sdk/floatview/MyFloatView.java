/*
 * Shows a draggable round icon in its own window, added through the activity's WindowManager and
 * placed by the top-left x/y in layoutParams. show() inflates the ppa_float content and adds the
 * window, and after a delay it parks the icon with half its width past the nearest side edge. On
 * touch, a press cancels the running animation, a move drags the window, and a release snaps the
 * icon fully on screen. A press under 120 ms while the icon is fully visible also opens the float
 * window and calls the click listener. animateTo moves x and y through updatePosition, and its x
 * listener starts the delayed park. Notch insets are read asynchronously and passed to
 * EdgeDockHelper through getCurrentParams.
 */
package com.milero.sdk.floatview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milero.sdk.config.IconConfig;
import com.milero.sdk.floatwindow.FloatWindowManager;
import com.milero.sdk.dock.EdgeDockHelper;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SystemUtils;
import com.milero.sdk.util.ViewUtil;

import java.util.List;

public class MyFloatView extends FrameLayout {

    /**
     * Set in initWindow. layoutParams is shared, mutable state that animations, drags and
     * updatePosition all write to.
     */
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Returned by onInterceptTouchEvent. While true, every gesture goes to this view's
     * onTouchEvent rather than to its children.
     */
    public boolean touchEnabled = true;
    public OnFloatClickListener clickListener;

    /**
     * Set on press to the window position the finger implies (raw point minus half the measured
     * size). ACTION_MOVE compares against it for a 10 px drag threshold.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * Written on press and read then overwritten by isShortPress.
     */
    public long lastTouchTime = 0;
    /**
     * Holds only the latest set created by animateTo, which is the one stopAnimation cancels.
     */
    public AnimatorSet animatorSet;
    /**
     * Stops a repeated show() from inflating again. removeWindowView clears it.
     */
    public boolean added = false;
    public Context context;
    public View contentView;
    /**
     * Stay null or 0 until the posted read in getNotchParams runs, and keep those values below API
     * 28.
     */
    public List<Rect> notchRects = null;
    public int notchLeft = 0;
    public int notchRight = 0;
    /**
     * Only animateToEdge updates it. It picks the round icon and is passed to showFloatWindow.
     */
    public boolean isOnLeft = true;

    public interface OnFloatClickListener {
        public void onClick();
    }

    public int roundHidden = 0;
    public int roundShown = 1;
    public int roundState = roundHidden;

    /**
     * Records the state first, so before show() (when contentView is null) only the state is
     * stored. When shown, round1 is used for a left dock and round2 for a right one. Both ids must
     * exist in the content layout.
     */
    public void updateRoundIcons(boolean show) {
        if (show) {
            roundState = roundShown;
        } else {
            roundState = roundHidden;
        }

        if (contentView != null) {
            ImageView round1 = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "round1"));
            ImageView round2 = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "round2"));
            if(show) {
                if(isOnLeft) {
                    round1.setVisibility(View.VISIBLE);
                    round2.setVisibility(View.INVISIBLE);
                }else {
                    round1.setVisibility(View.INVISIBLE);
                    round2.setVisibility(View.VISIBLE);
                }
            }else {
                round1.setVisibility(View.INVISIBLE);
                round2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The context must be an Activity, because initWindow, getNeededWidth and getNotchParams cast
     * it. Inflating with a null parent drops the root's layout attributes.
     */
    public MyFloatView(Context context, int x, int y, int resId) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(getContext()).inflate(resId, null);
        initWindow(context, view, x, y);
    }

    /**
     * A null view is accepted; initWindow then adds no child.
     */
    public MyFloatView(Context context, int x, int y, View view) {
        super(context);
        this.context = context;
        initWindow(context, view, x, y);
    }

    /**
     * Gives the usable width that right-edge positions are measured from. Example: app width 2340
     * in landscape with a visible 130 px navigation bar gives 2210.
     */
    private int getNeededWidth() {
        int margin = 0;
        if (DeviceUtil.isLandscape((Activity) context) && SystemUtils.isNavBarVisible((Activity) context)) {
            margin = SystemUtils.getNavigationBarHeight(context);
        }

        return SystemUtils.getApplicationWidth((Activity) context) - margin;
    }

    /**
     * Posted to the decor view so the root insets exist when it runs. Because the fields fill in
     * later, code that runs before then sees the defaults.
     */
    private void getNotchParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = ((Activity) context).getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        notchLeft = displayCutout.getSafeInsetLeft();
                        notchRight = displayCutout.getSafeInsetRight();
                        notchRects = displayCutout.getBoundingRects();
                    }
                }
            });
        }
    }

    /**
     * Runs on its own, outside animatorSet, so stopAnimation does not stop the fade.
     */
    public final void animateAlpha(float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", from, to);
        animator.setDuration(600);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Snaps fully inside the screen: x is 0 on the left, or the needed width minus the view width
     * on the right. Example: 2210 - 170 = 2040. When x arrives, the listener in animateTo starts
     * the delayed park.
     */
    public final void animateToEdge(int delay) {
        boolean isLeft = EdgeDockHelper.isOnLeftSide(context, layoutParams.x);
        int endY = EdgeDockHelper.computeEdgeY(context, layoutParams, getCurrentParams());
        int endX = isLeft ? 0 : getNeededWidth() - getWidth();
        isOnLeft = isLeft;
        int startX = layoutParams.x;
        int startY = layoutParams.y;
        animateTo(startX, startY, endX, endY, delay);
    }

    /**
     * Always stores the position, but pushes it to the window only while attached. A position set
     * before show() takes effect when the window is added.
     */
    public final void updatePosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;

        if (isAttachedToWindow()) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * Animates x and y together over 300 ms after the given delay, writing layoutParams on every
     * frame. The new set replaces the animatorSet reference.
     */
    public final void animateTo(int startX, int startY, final int endX, final int endY, long delay) {
        animatorSet = new AnimatorSet();
        ValueAnimator moveXAnim = ValueAnimator.ofInt(startX, endX);
        ValueAnimator moveYAnim = ValueAnimator.ofInt(startY, endY);
        moveXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (int) animation.getAnimatedValue();
                updatePosition(layoutParams.x, layoutParams.y);
                // Once x reaches a fully visible endX, dockToEdgeDelayed starts the 3 s delayed
                // park, once per run: later frames at endX stop here. The park itself ends off
                // edge, so its arrival does not chain again.
                if (layoutParams.x == endX) {
                    animation.removeUpdateListener(this);
                    if (!isOffEdge()) {
                        dockToEdgeDelayed();
                    }
                }

            }
        });

        moveYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This listener has no arrival check; starting the park depends only on x reaching
                // endX.
                layoutParams.y = (int) animation.getAnimatedValue();
                updatePosition(layoutParams.x, layoutParams.y);
            }
        });
        animatorSet.playTogether(moveXAnim, moveYAnim);
        animatorSet.setDuration(300);
        // dockToEdgeDelayed passes a 3000 ms delay here. A press during that wait cancels it
        // through stopAnimation.
        animatorSet.setStartDelay(delay);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    public final void initWindow(Context context, View customView, int positionX, int positionY) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        // 设置LayoutParam的type。
        if (SystemUtils.isHuawei()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        }


        // 设置flags
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.format = PixelFormat.RGBA_8888;

        // Copies the activity window's flags so the icon window matches its state.
        // FLAG_LAYOUT_NO_LIMITS lets x go negative for the half-hidden park, and
        // FLAG_NOT_FOCUSABLE leaves key input with the activity.
        int flags = ((Activity) context).getWindow().getAttributes().flags |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags = flags;

        // 设置宽高。
        layoutParams.width = ViewUtil.dpToPx(65, this);
        // A 65 dp square, for example 195 px at density 3.
        layoutParams.height = ViewUtil.dpToPx(65, this);

        // 设置悬浮窗出现的位置。
        layoutParams.x = positionX;
        layoutParams.y = positionY;

        if (customView != null) {
            addView(customView);
        }
    }

    /**
     * Notch insets are re-read on every call, even when already shown. A second call then returns
     * true without adding anything. The ppa_float content is added on top of any view given to the
     * constructor, replacing the one from an earlier show().
     */
    public boolean show() {
        getNotchParams();
        if (added) {
            return true;
        }
        added = true;

        // Removes the content from an earlier show() before the fresh ppa_float inflate.
        removeView(contentView);
        contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_float"), null);
        addView(contentView);
        ((ImageView) contentView.findViewById(ResourceUtil.getId(context, "iconview"))).setImageResource(ResourceUtil.getDrawableId(context, IconConfig.iconName));
        updateRoundIcons(false);

        setIsAllowTouch(true);

        // Defers the first park until the view's queue runs, after the window is added below.
        post(new Runnable() {
            @Override
            public void run() {
                dockToEdgeDelayed();
            }
        });

        // 添加悬浮窗
        boolean result = false;
        if (windowManager == null) {
            return result;
        }
        // From KITKAT on, returns true only when this call added the window. The older branch uses
        // getParent, swallows exceptions, and returns true even when the view was already added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!isAttachedToWindow()) {
                windowManager.addView(this, layoutParams);
                result = true;
            }
        } else {
            try {
                if (getParent() == null) {
                    windowManager.addView(this, layoutParams);
                }
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Detaches and clears added, so the next show() inflates the content again.
     */
    public void hide() {
        LogUtil.e("hide FloatView");
        removeWindowView();
    }

    /**
     * Parks half off the edge: x = -width/2 on the left, or neededWidth - width/2 on the right.
     * Example: width 170 and 2210 give -85 or 2125. The round icon uses isOnLeft as last set by
     * animateToEdge, not the isLeft computed here.
     */
    public final void dockToEdgeDelayed() {
        final long DOCK_DELAY = 3 * 1000;

        boolean isLeft = EdgeDockHelper.isOnLeftSide(context, layoutParams.x);
        int postY = EdgeDockHelper.computeEdgeY(context, layoutParams, getCurrentParams());
        int postX = isLeft ? -(getWidth() / 2) : getNeededWidth() - getWidth() / 2;

        animateTo(layoutParams.x, layoutParams.y, postX, postY, DOCK_DELAY);
        if (roundState == roundShown) {
            updateRoundIcons(true);
        }
    }

    /**
     * True when under 120 ms have passed since lastTouchTime, which is set on press. Example:
     * press at 1000, release at 1090 gives 90, so true.
     */
    public final boolean isShortPress() {
        long now = System.currentTimeMillis();
        boolean result = now - lastTouchTime < 120;
        lastTouchTime = now;
        return result;
    }

    /**
     * Example with 2210 and width 170: off edge when x < 0 or x >= 2125. The snapped positions 0
     * and 2040 are not off edge, so taps there open the popup.
     */
    public boolean isOffEdge() {
        return layoutParams.x < 0 || layoutParams.x >= getNeededWidth() - getWidth() / 2;
    }

    public boolean removeWindowView() {
        // Cleared before any check, so it is false even when nothing gets detached.
        added = false;
        boolean result = false;
        if (windowManager == null) {
            return result;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isAttachedToWindow()) {
                // Detaches synchronously. The version split matches show().
                windowManager.removeViewImmediate(this);
                result = true;
            }
        } else {
            try {
                if (getParent() != null) {
                    windowManager.removeViewImmediate(this);
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Requires an attached window. Fades in over 600 ms, then snaps fully on screen after 3 s,
     * which in turn starts the park.
     */
    public void showFloatView() {
        if (!isAttachedToWindow()) {
            LogUtil.e("XH Float View is not to attch to window!!!");
            return;
        }
        animateAlpha(0, 1);
        animateToEdge(3000);
    }

    /**
     * A new snapshot on each call, carrying the notch data and the current width for
     * EdgeDockHelper.
     */
    public EdgeDockHelper.ScreenState getCurrentParams() {
        return new EdgeDockHelper.ScreenState(notchRects, getWidth(), notchLeft, notchRight);
    }

    /**
     * cancel stops any further frame updates. Clearing the reference makes a second call do
     * nothing.
     */
    public final void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.pause();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running move so the drag does not fight the animator.
                stopAnimation();
                lastTouchTime = System.currentTimeMillis();
                touchOffsetX = (int) event.getRawX() - getMeasuredWidth() / 2;
                touchOffsetY = (int) event.getRawY() - getMeasuredHeight() / 2;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both branches snap back with no delay. Only a short press, while the icon is
                // fully visible and no popup is showing, opens the window, and it always calls the
                // listener. A tap on a parked icon just snaps it out.
                if (!isShortPress()) {
                    animateToEdge(0);
                } else {
                    animateToEdge(0);
                    if (!isOffEdge() && !FloatWindowManager.isPopupShowing) {
                        FloatWindowManager.showFloatWindow(context, isOnLeft);
                    }
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Centers the window on the finger, for example rawX 500 with width 170 gives x
                // 415.
                layoutParams.x = (int) event.getRawX() - getMeasuredWidth() / 2;
                layoutParams.y = (int) event.getRawY() - getMeasuredHeight() / 2;

                // The window moves only once the centered position differs from the press position
                // by more than 10 px on either axis. layoutParams still takes every move, so the
                // snap on release starts from the finger's last point.
                if (Math.abs(layoutParams.y - touchOffsetY) > 10 || Math.abs(layoutParams.x - touchOffsetX) > 10) {
                    updatePosition(layoutParams.x, layoutParams.y);
                }
                break;
            default:
                // Other actions are left unconsumed.
                return false;
        }
        return true;
    }

    public void setFloatViewClickListener(OnFloatClickListener listener) {
        clickListener = listener;
    }

    public void setIsAllowTouch(boolean allow) {
        touchEnabled = allow;
    }
}
