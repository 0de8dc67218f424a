/*
 * Shows or hides a list of views one after another with short fades, optionally rotating an anchor
 * view alongside. setVisible flips the visible flag, picks the starting index and calls animateAt.
 * Each fade has this object as its listener, so onAnimationEnd sets the finished view's final
 * visibility, steps the index and calls animateAt again until the index leaves the list. The
 * animating flag blocks addView and further setVisible calls while a chain runs, and animateAt
 * clears it on an out-of-range index. hideAll cuts straight to GONE.
 */
package com.selmevan.geolocationmodifierfree.ui.animation;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;

public final class SequentialFadeAnimator implements Animation.AnimationListener
{
    private final ArrayList<View> views;
    {
        views = new ArrayList<>();
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object. A message with what 1980 starts the hide chain, which setVisible
     * ignores while a chain is already running.
     */
    public final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) return;
            if (msg.what == 1980) setVisible(false);
        }
    };

    private View anchorView;

    /**
     * Per-view durations in milliseconds, so n views take roughly n times this to show or hide.
     */
    private final long showDuration, hideDuration;
    {
        showDuration = 30L;
        hideDuration = 50L;
    }
    public final long autoHideDelay;
    {
        autoHideDelay = 2500L;
    }
    private boolean scaleEnabled;
    {
        scaleEnabled = false;
    }

    public boolean visible;
    {
        visible = false;
    }

    /**
     * 若为true则忽略新增/切换视图功能
     */
    private boolean animating;
    {
        animating = false;
    }
    /**
     * 控制动画的元素索引
     */
    private int currentIndex;
    {
        currentIndex = -1;
    }

    /**
     * Views are skipped while a chain runs or if already present, which keeps the list and the
     * index walk consistent.
     */
    public final void addView(View v) {
        if (animating || v == null || views.contains(v)) return;
        views.add(v);
    }

    private Animation createFadeAnimation(boolean in, long d)
    {
        // The set shares one interpolator among its children. Alpha goes 0 to 1 when showing and 1
        // to 0 when hiding, and scaling, when enabled, pivots on the view center.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation a = new AlphaAnimation(in ? 0.0f : 1.0f, in ? 1.0f : 0.0f);
        a.setDuration(d);
        a.setRepeatCount(0);
        a.setStartOffset(0L);
        animationSet.addAnimation(a);

        if (scaleEnabled)
        {
            ScaleAnimation s = new ScaleAnimation(
                in ? 0.0f : 1.0f, in ? 1.0f : 0.0f, in ? 0.0f : 1.0f, in ? 1.0f : 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f
            );
            s.setDuration(d);
            s.setRepeatCount(0);
            s.setStartOffset(0L);
            animationSet.addAnimation(s);
        }

        animationSet.setInterpolator(new AccelerateInterpolator());
        // Registering this object as listener is what chains the views: each end calls
        // onAnimationEnd, which starts the next.
        animationSet.setAnimationListener(this);
        
        return animationSet;
    }

    private void animateAt(int i)
    {
        // Running off either end is how a chain finishes: index -1 after showing, views.size()
        // after hiding.
        if (i < 0 || (i > (views.size() - 1)))
        {
            animating = false;
            return;
        }

        View v = views.get(i);
        if (v == null) return;

        // 重置视图
        if (visible && v.getVisibility() == View.GONE) v.setVisibility(View.INVISIBLE);

        // Fade-in uses showDuration and fade-out uses hideDuration; the view's final visibility is
        // only set in onAnimationEnd.
        v.startAnimation(visible ? createFadeAnimation(true, showDuration) : createFadeAnimation(false, hideDuration));
    }

    /**
     * Rotates the anchor from 0 to 45 degrees on show and back on hide, about its center.
     * fillAfter keeps the angle after the end, and with no listener attached it never advances the
     * view chain.
     */
    private static Animation createRotateAnimation(boolean in, long d) {
        RotateAnimation r = new RotateAnimation(
            in ? 0.0f : 45.0f, in ? 45.0f : 0.0f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        r.setDuration(d);
        r.setRepeatCount(0);
        r.setStartOffset(0L);
        r.setFillAfter(true);
        r.setInterpolator(new AccelerateInterpolator());
        return r;
    }

    /**
     * 取消待处理的消息并立即隐藏所有视图
     */
    public final void hideAll()
    {
        // Removing all callbacks and messages drops any pending 1980 hide, so it can't fire after
        // this.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // The views are hidden, so the next setVisible(true) shows them again.
        visible = false;
        for (int i = views.size() - 1; i >= 0; i--)
        {
            View v = views.get(i);
            if (v == null) continue;
            v.setVisibility(View.GONE);
        }
    }

    public final void setVisible(boolean show)
    {
        if (animating) return;

        if (visible != show)
        {
            animating = true;
            visible = show;

            // 为动画元素初始化
            if (visible) {
                // Showing walks from the last view to the first and hiding from the first to the
                // last, so hiding reverses the show order: with 3 views, show runs 2, 1, 0 and
                // hide runs 0, 1, 2.
                currentIndex = views.size() - 1;
            } else {
                currentIndex = 0;
            }

            animateAt(currentIndex);

            // The anchor rotation starts together with the first view's fade and runs in parallel
            // with the chain.
            if (anchorView != null) anchorView.startAnimation(visible ? createRotateAnimation(true, showDuration) : createRotateAnimation(false, hideDuration));
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        if (currentIndex < 0 || (currentIndex > (views.size() - 1))) return;
        View v = views.get(currentIndex);
        if (v == null) return;
        // Setting visibility only after the fade keeps a view on screen until its fade-out
        // finishes; the index then moves toward the end where the chain stops.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        currentIndex = visible ? (currentIndex - 1) : (currentIndex + 1);
        animateAt(currentIndex);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
