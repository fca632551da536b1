/*
 * Integrates a fling. init zeroes the position and sets the starting velocity. Each update then
 * moves the position by velocity times elapsed time, applies friction, and clamps the result to
 * the min and max bounds. Callers read getPosition each frame and stop once isAtRest reports true.
 */
package co.cytero.videoapp.ui.util;

import co.cytero.core.util.DPLog;

/**
 * Simulates a glide on a smooth surface (assume friction = ~0.8)
 */
public class FadeDynamics {
    public static final float VELOCITY_TOLERANCE = 1F;
    private static final String TAG = DPLog.createTag("Wheel.FadeDynamics");
    private static final float DEFAULT_FRICTION = 0.8F;
    protected float mPosition;
    protected float mVelocity;
    protected float mMaxPosition = Float.MAX_VALUE;
    protected float mMinPosition = 0;
    protected long mLastTime = 0;

    public static final int UPDATE_INTERVAL_MS = 1000 / 60;
    /**
     * The rest check accepts a position up to this margin (0.4) beyond either bound.
     */
    private static final float POSITION_TOLERANCE = VELOCITY_TOLERANCE / 2.5F;
    private static final int MAX_INTERVAL = 50;

    public float getPosition() {
        return mPosition;
    }

    public boolean isAtRest() {
        // Check velocity
        final boolean atVelocity = Math.abs(mVelocity) < VELOCITY_TOLERANCE;
        // check position
        final boolean atRest = (mPosition - POSITION_TOLERANCE < mMaxPosition) && (mPosition + POSITION_TOLERANCE > mMinPosition);
        return atVelocity && atRest;
    }

    public void setMaxPosition(final float maxPosition) {
        mMaxPosition = maxPosition;
        DPLog.dt(TAG, "Max position: %.2f", maxPosition);
    }

    public void setMinPosition(final float minPosition) {
        mMinPosition = minPosition;
        DPLog.dt(TAG, "Min position: %.2f", minPosition);
    }

    public void init(final float velocity, final long currentTime) {
        mVelocity = velocity;
        mPosition = 0;
        mLastTime = currentTime;
    }

    public void update(final long currentTime) {
        // Elapsed time is capped at MAX_INTERVAL ms, so a late frame moves the position by at most
        // 50 ms worth of travel.
        int deltaTime = (int) (currentTime - mLastTime);
        if (deltaTime > MAX_INTERVAL) {
            deltaTime = MAX_INTERVAL;
        }
        mLastTime = currentTime;
        final float oldPosition = mPosition;
        final float oldVelocity = mVelocity;
        // Velocity is in units per second, hence the division by 1000. For example, velocity 600
        // over 16 ms moves 9.6. Friction is applied once per update regardless of elapsed time,
        // leaving 480.
        mPosition += (mVelocity * deltaTime) / 1000;
        mVelocity *= DEFAULT_FRICTION;
        // Crossing either bound pins the position to that bound and zeroes velocity, which ends
        // the glide on the next isAtRest check.
        if (mPosition < mMinPosition) {
            DPLog.d("Position %.2f less then min %.2f", mPosition, mMinPosition);
            mPosition = mMinPosition;
            mVelocity = 0;
        }
        if (mPosition > mMaxPosition) {
            DPLog.d("Position %.2f more then max %.2f", mPosition, mMaxPosition);
            mPosition = mMaxPosition;
            mVelocity = 0;
        }
        DPLog.vt(TAG, "Position: %.2f -> %.2f, velocity: %.2f -> %.2f", oldPosition, mPosition, oldVelocity, mVelocity);
    }
}
