/*
 * Plays a timed intro animation over the splash layout and then opens MainActivity. Every view is
 * first moved to its starting state, and then one master AnimatorSet starts all the pieces at
 * once. Per-piece start delays stagger them into a timeline that ends when the root fade-out
 * finishes at 2700 ms. That fade-out's end listener is the one path to goToMain. onDestroy cancels
 * the master set, so an interrupted splash never launches MainActivity.
 */
package com.pelvilin.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    /**
     * Kept as a field so that onDestroy can cancel the running timeline.
     */
    private AnimatorSet master;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView tvWizzi = findViewById(R.id.tv_splash_wizzi);
        TextView tvMobile = findViewById(R.id.tv_splash_mobile);
        View lineLeft = findViewById(R.id.splash_line_left);
        View lineRight = findViewById(R.id.splash_line_right);
        View glowView = findViewById(R.id.splash_glow);
        TextView tvSub = findViewById(R.id.tv_splash_sub);
        // The views are put in their start states before any animator runs. Otherwise each view
        // would show its layout values until its own start delay passed.
        tvWizzi.setAlpha(0.0f);
        tvWizzi.setTranslationX(-80.0f);
        tvMobile.setAlpha(0.0f);
        tvMobile.setTranslationX(80.0f);
        lineLeft.setAlpha(0.0f);
        lineLeft.setScaleX(0.0f);
        lineRight.setAlpha(0.0f);
        lineRight.setScaleX(0.0f);
        glowView.setAlpha(0.0f);
        tvSub.setAlpha(0.0f);
        tvSub.setTranslationY(20.0f);
        ObjectAnimator wizziAlpha = ObjectAnimator.ofFloat(tvWizzi, "alpha", 0.0f, 1.0f);
        ObjectAnimator wizziTx = ObjectAnimator.ofFloat(tvWizzi, "translationX", -80.0f, 0.0f);
        AnimatorSet wizziSet = new AnimatorSet();
        wizziSet.playTogether(wizziAlpha, wizziTx);
        // The duration and interpolator are set on the set, so they apply to both child animators.
        // The two words slide in from opposite sides over 0–600 ms.
        wizziSet.setDuration(600);
        wizziSet.setInterpolator(new DecelerateInterpolator(2.0f));
        ObjectAnimator mobileAlpha = ObjectAnimator.ofFloat(tvMobile, "alpha", 0.0f, 1.0f);
        ObjectAnimator mobileTx = ObjectAnimator.ofFloat(tvMobile, "translationX", 80.0f, 0.0f);
        AnimatorSet mobileSet = new AnimatorSet();
        mobileSet.playTogether(mobileAlpha, mobileTx);
        mobileSet.setDuration(600);
        mobileSet.setInterpolator(new DecelerateInterpolator(2.0f));
        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(lineLeft, "alpha", 0.0f, 1.0f);
        ObjectAnimator leftScale = ObjectAnimator.ofFloat(lineLeft, "scaleX", 0.0f, 1.0f);
        ObjectAnimator rightAlpha = ObjectAnimator.ofFloat(lineRight, "alpha", 0.0f, 1.0f);
        ObjectAnimator rightScale = ObjectAnimator.ofFloat(lineRight, "scaleX", 0.0f, 1.0f);
        AnimatorSet lineSet = new AnimatorSet();
        lineSet.playTogether(leftAlpha, leftScale, rightAlpha, rightScale);
        lineSet.setDuration(400);
        // The lines start at 500 ms and end at 900 ms, overlapping the last part of the word
        // slide-in.
        lineSet.setStartDelay(500);
        lineSet.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator glowIn = ObjectAnimator.ofFloat(glowView, "alpha", 0.0f, 0.9f);
        glowIn.setDuration(500);
        glowIn.setStartDelay(700);
        // Starts from 0.9, the value glowIn reaches when it ends at 1200 ms. The glow holds there
        // until 1300 ms, dims to 0.3 by 1900 ms, and stays faint until the root fades.
        ObjectAnimator glowOut = ObjectAnimator.ofFloat(glowView, "alpha", 0.9f, 0.3f);
        glowOut.setDuration(600);
        glowOut.setStartDelay(1300);
        ObjectAnimator subAlpha = ObjectAnimator.ofFloat(tvSub, "alpha", 0.0f, 1.0f);
        ObjectAnimator subTy = ObjectAnimator.ofFloat(tvSub, "translationY", 20.0f, 0.0f);
        AnimatorSet subSet = new AnimatorSet();
        subSet.playTogether(subAlpha, subTy);
        subSet.setDuration(400);
        subSet.setStartDelay(900);
        subSet.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(findViewById(R.id.splash_root), "alpha", 1.0f, 0.0f);
        fadeOut.setDuration(500);
        // 2200 ms of delay plus 500 ms of duration puts the end of the whole splash at 2700 ms. No
        // other piece runs past 1900 ms.
        fadeOut.setStartDelay(2200);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This listener is the only way the splash leads to MainActivity. Cancelling at
                // destroy ends this animator too, and a destroyed splash goes nowhere.
                if (!isDestroyed()) goToMain();
            }
        });
        master = new AnimatorSet();
        // Because the pieces play together, every startDelay counts from this single start time.
        // The master set gets no duration of its own, so each piece keeps the duration set above.
        master.playTogether(wizziSet, mobileSet, lineSet, glowIn, glowOut, subSet, fadeOut);
        master.start();
    }

    private void goToMain() {
        // finish removes the splash, so Back from MainActivity does not return to it. The pending
        // transition replaces the default switch with a crossfade.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back or a rotation destroys the splash before its animation ends.
        master.cancel();
    }
}
