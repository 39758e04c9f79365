/*
 * Runs a one-shot translate animation on a view, moving it between the given offsets over the
 * given duration in milliseconds.
 */
package com.dallatro.smarthomecellphone.unit;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    public static void startTranslateAnimation(View view, int fromX, int toX,
                                               int fromY, int toY, int duranTime) {
        // A null view only logs and returns without animating.
        if (view == null) {
            System.out.println("View null");
            return;
        }
        System.out.println("动画开始");
        TranslateAnimation moveLeftAnimation = new TranslateAnimation(
                fromX, toX, fromY, toY);
        moveLeftAnimation.setDuration(duranTime);
        view.setAnimation(moveLeftAnimation);
        moveLeftAnimation.start();
    }
}
