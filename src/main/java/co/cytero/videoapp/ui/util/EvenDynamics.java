/*
 * Moves an offset toward a target in equal steps, one step per update call, so that it arrives
 * within a chosen time. Callers set a target, then call update about every UPDATE_INTERVAL_MS
 * until isFinished, reading getOffset each frame. The step is derived from the whole target, so it
 * assumes a start from zero, which reset sets.
 */
package co.cytero.videoapp.ui.util;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.util.LogTags;

public class EvenDynamics {
    public static final int UPDATE_INTERVAL_MS = 16;
    public static final int MAX_AUTO_SCROLL_TIME = 400;
    public static final int ITEM_TIME = 200;
    public static final int FAST_ITEM_TIME = 100;

    private static final String TAG = LogTags.WHEEL_EVEN_DYNAMICS;

    protected float mDelta;
    protected float mOffset;
    protected float mTargetOffset;

    public void setTargetOffset(final int offset) {
        setTargetOffset(offset, ITEM_TIME);
    }

    public void setTargetOffset(final int offset, final int time) {
        mTargetOffset = offset;
        // For example, target 300 over 200 ms gives 300*16/200 = 24 per update. The 12th update
        // computes 288, which is within one step of the target, so it snaps to 300.
        mDelta = mTargetOffset * UPDATE_INTERVAL_MS * 1.0F / time;
        DPLog.dt(TAG, "Need to move to [%s] Delta: [%.2f], time [%d]", offset, mDelta, time);
    }

    public void update() {
        final float newOffset = mOffset + mDelta;
        DPLog.vt(TAG, "New position: %s, target: [%s]", newOffset, mTargetOffset);
        if (isFinished(newOffset)) {
            mOffset = mTargetOffset;
        } else {
            mOffset = newOffset;
        }
    }

    public void reset() {
        mOffset = 0;
    }

    private boolean isFinished(final float newOffset) {
        // Zero delta counts as finished, so an unset target never loops forever.
        return mDelta == 0 || Math.abs(mTargetOffset - newOffset) < Math.abs(mDelta);
    }

    public boolean isFinished() {
        return isFinished(mOffset);
    }

    public float getOffset() {
        return mOffset;
    }
}
