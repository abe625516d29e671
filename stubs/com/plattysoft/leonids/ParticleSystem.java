// Stand-in for Leonids' ParticleSystem: while emitting, drawable particles spring from a point
// (window coordinates), move, turn, scale and fade out inside the parent view, drawn by an overlay.
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ParticleSystem {
    private static final long FRAME_MILLIS = 16;

    private static class Particle {
        float x, y, speedX, speedY, scale, rotationSpeed;
        long born;
    }

    private final ViewGroup mParent;
    private final int mMaxParticles;
    private final Drawable mDrawable;
    private final long mTimeToLive;
    private final ArrayList<Particle> mParticles = new ArrayList<>();
    private final Random mRandom = new Random();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private final View mOverlay;
    private final int[] mLocation = new int[2];

    private float mMinScale = 1, mMaxScale = 1;
    private float mMinSpeed, mMaxSpeed;
    private float[] mSpeedComponents;
    private float mMinRotation, mMaxRotation;
    private long mFadeOutMillis;
    private Interpolator mFadeOutInterpolator;

    private boolean mEmitting;
    private float mEmitX, mEmitY;
    private int mParticlesPerSecond;
    private float mPending;
    private long mLastTick;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive, int parentViewId) {
        View parent = activity.findViewById(parentViewId);
        if (!(parent instanceof ViewGroup)) {
            parent = activity.findViewById(android.R.id.content);
        }
        mParent = (ViewGroup) parent;
        mMaxParticles = maxParticles;
        mDrawable = activity.getDrawable(drawableResId).mutate();
        mTimeToLive = timeToLive;
        mOverlay = new Overlay(activity);
    }

    /**
     * These setters return nothing in this stub, whereas Leonids' setters return the
     * ParticleSystem so that calls can be chained.
     */
    public void setScaleRange(float minScale, float maxScale) {
        mMinScale = minScale;
        mMaxScale = maxScale;
    }

    /** Speed in pixels per millisecond, in a random direction. */
    public void setSpeedRange(float minSpeed, float maxSpeed) {
        mMinSpeed = minSpeed;
        mMaxSpeed = maxSpeed;
        mSpeedComponents = null;
    }

    /** Horizontal and vertical speeds in pixels per millisecond. */
    public void setSpeedByComponentsRange(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        mSpeedComponents = new float[] {minSpeedX, maxSpeedX, minSpeedY, maxSpeedY};
    }

    /** Rotation speed in degrees per second. */
    public void setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        mMinRotation = minRotationSpeed;
        mMaxRotation = maxRotationSpeed;
    }

    /** Particles fade out over the last millis of their life. */
    public void setFadeOut(long millis, Interpolator interpolator) {
        mFadeOutMillis = millis;
        mFadeOutInterpolator = interpolator;
    }

    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
        mParticlesPerSecond = particlesPerSecond;
        updateEmitPoint(emitterX, emitterY);
        mEmitting = true;
        mPending = 1;
        mLastTick = SystemClock.uptimeMillis();
        if (mOverlay.getParent() == null) {
            mParent.addView(mOverlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mHandler.removeCallbacks(mTick);
        tick();
    }

    public void updateEmitPoint(int emitterX, int emitterY) {
        mParent.getLocationInWindow(mLocation);
        mEmitX = emitterX - mLocation[0];
        mEmitY = emitterY - mLocation[1];
    }

    /** New particles stop; the live ones finish their lives. */
    public void stopEmitting() {
        mEmitting = false;
    }

    private void tick() {
        long now = SystemClock.uptimeMillis();
        if (mEmitting) {
            mPending = Math.min(mPending + mParticlesPerSecond * (now - mLastTick) / 1000f, mMaxParticles);
            while (mPending >= 1) {
                mPending--;
                if (mParticles.size() < mMaxParticles) {
                    mParticles.add(newParticle(now));
                }
            }
        }
        mLastTick = now;
        for (Iterator<Particle> it = mParticles.iterator(); it.hasNext(); ) {
            if (now - it.next().born >= mTimeToLive) {
                it.remove();
            }
        }
        mOverlay.invalidate();
        if (mEmitting || !mParticles.isEmpty()) {
            mHandler.postDelayed(mTick, FRAME_MILLIS);
        } else if (mOverlay.getParent() != null) {
            mParent.removeView(mOverlay);
        }
    }

    private Particle newParticle(long now) {
        Particle p = new Particle();
        p.x = mEmitX;
        p.y = mEmitY;
        p.born = now;
        p.scale = random(mMinScale, mMaxScale);
        p.rotationSpeed = random(mMinRotation, mMaxRotation);
        if (mSpeedComponents != null) {
            p.speedX = random(mSpeedComponents[0], mSpeedComponents[1]);
            p.speedY = random(mSpeedComponents[2], mSpeedComponents[3]);
        } else {
            double speed = random(mMinSpeed, mMaxSpeed);
            double angle = mRandom.nextDouble() * 2 * Math.PI;
            p.speedX = (float) (speed * Math.cos(angle));
            p.speedY = (float) (speed * Math.sin(angle));
        }
        return p;
    }

    private float random(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    private void drawParticles(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        int halfWidth = Math.max(mDrawable.getIntrinsicWidth(), 1) / 2;
        int halfHeight = Math.max(mDrawable.getIntrinsicHeight(), 1) / 2;
        mDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        for (Particle p : mParticles) {
            long age = now - p.born;
            float alpha = 1;
            long fadeStart = mTimeToLive - mFadeOutMillis;
            if (mFadeOutMillis > 0 && age > fadeStart) {
                float t = Math.min(1f, (age - fadeStart) / (float) mFadeOutMillis);
                alpha = 1 - (mFadeOutInterpolator != null ? mFadeOutInterpolator.getInterpolation(t) : t);
            }
            canvas.save();
            canvas.translate(p.x + p.speedX * age, p.y + p.speedY * age);
            canvas.rotate(p.rotationSpeed * age / 1000f);
            canvas.scale(p.scale, p.scale);
            mDrawable.setAlpha(Math.max(0, Math.min(255, Math.round(alpha * 255))));
            mDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private class Overlay extends View {
        Overlay(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawParticles(canvas);
        }
    }
}
