/*
 * Chains animations on one view. Each animation's end listener starts the next one, and with
 * repeat the last one loops back to the first.
 */
package com.renbelia.newsapp.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * 依次播放一组动画，repeat 时播完再从第一个开始
 */
public class SyAnimationManager {

    /**
     * Replaces any listener already set on the given animations, and an empty array does nothing.
     */
    public static void startAnimations(final View view, final boolean repeat, final Animation... animations) {
        if (animations.length == 0) {
            return;
        }
        for (int i = 0; i < animations.length; i++) {
            // A per-iteration copy, so each listener knows the index after its own animation; with
            // three animations the listener at index 2 sees next = 3, past the end.
            final int next = i + 1;
            animations[i].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final Animation nextAnimation;
                    // At the end of the list, repeat decides between looping back to index 0 and
                    // stopping.
                    if (next < animations.length) {
                        nextAnimation = animations[next];
                    } else if (repeat) {
                        nextAnimation = animations[0];
                    } else {
                        return;
                    }
                    // 在结束回调之后再启动，避免被当前动画的收尾清掉
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.startAnimation(nextAnimation);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Only the first animation is started here; the rest follow through the listeners.
        view.startAnimation(animations[0]);
    }
}
