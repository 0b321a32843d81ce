/*
 * Flips a card made of two views, front and back, with rotate-Y animator sets loaded from
 * resources. The constructor loads four sets and starts with front visible and back gone. showBack
 * picks an out/in pair by direction, plays the out set on the visible face, then swaps visibility
 * and plays the in set on the other face from the out set's end listener. The four AnimatorSet
 * instances are reused on every flip, so each listener removes itself after it runs.
 */
package com.belrovik.onetouch.common.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.belrovik.onetouch.R;

public class CardFlipHelper {
    Context context;
    View front;
    View back;

    public CardFlipHelper(Context context, View frontView, View backView) {
        this.context = context;
        front = frontView;
        back = backView;
        mSetLeftOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.animation_rotate_y_left_out);
        mSetRightIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.animation_rotate_y_right_in);
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.animation_rotate_y_right_out);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.animation_rotate_y_left_in);
        front.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
    }

    /**
     * Multiplies the screen density by distance so the perspective looks the same across
     * densities; for example, density 3.0 and distance 8000 give 24000. Both faces get the same
     * value so the two halves of the flip match.
     */
    public void changeCameraDistance(int distance) {
        float scale = context.getResources().getDisplayMetrics().density * distance;
        front.setCameraDistance(scale);
        back.setCameraDistance(scale);
    }

    private AnimatorSet mSetLeftOut;
    private AnimatorSet mSetRightIn;
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    /**
     * Hold the out/in pair chosen by the latest showBack call; the listeners capture inSet instead
     * of reading these fields later.
     */
    AnimatorSet animator_out;
    AnimatorSet animator_in;

    /**
     * isFlipexit true turns the front away and reveals the back, while false does the reverse.
     * isLeft chooses the left-out/right-in pair, and false chooses right-out/left-in. Any
     * exception is printed and the flip is skipped.
     */
    public synchronized void showBack(final boolean isFlipexit, boolean isLeft) {
        try {
            if (isLeft) {
                animator_out = mSetLeftOut;
                animator_in = mSetRightIn;
            } else {
                animator_out = mSetRightOut;
                animator_in = mSetLeftIn;
            }
            final AnimatorSet inSet = animator_in;

            if (isFlipexit) {
                animator_out.setTarget(front);

                // Visibility is swapped only after the out rotation ends, so the hidden face never
                // shows mid-turn.
                animator_out.addListener(new DefaultAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        front.setVisibility(View.GONE);
                        back.setVisibility(View.VISIBLE);
                        // The in set is the one chosen when the flip was requested, not whatever
                        // the field holds when the out animation ends.
                        inSet.setTarget(back);
                        inSet.start();
                        // Without this removal, the next flip that reuses the same set would also
                        // fire this listener and start a second in-animation.
                        animation.removeListener(this);
                    }
                });
                animator_out.start();

            } else {
                animator_out.setTarget(back);
                animator_out.addListener(new DefaultAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        back.setVisibility(View.GONE);
                        front.setVisibility(View.VISIBLE);
                        inSet.setTarget(front);
                        inSet.start();
                        animation.removeListener(this);
                    }
                });
                animator_out.start();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Listener with empty bodies, so the anonymous listeners above override only onAnimationEnd.
     */
    public class DefaultAnimatorListener implements Animator.AnimatorListener {

        public DefaultAnimatorListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
