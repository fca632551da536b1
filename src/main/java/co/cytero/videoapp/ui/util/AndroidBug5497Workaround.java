package co.cytero.videoapp.ui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps an activity's content above the soft keyboard where adjustResize does not (Android issue
 * 5497: a window with hidden system bars keeps its full height while the keyboard shows). On each
 * layout it compares the visible window area with the screen: when the keyboard covers more than
 * a quarter of it, the content is made as tall as the part left visible, otherwise it fills its
 * parent again.
 */
public class AndroidBug5497Workaround {

    private final View mContent;
    private final Rect mVisibleFrame = new Rect();
    private final int[] mContentLocation = new int[2];
    private int mPreviousBottom = -1;

    /**
     * Call after setContentView: it watches the view that was set.
     */
    public static void assistActivity(Activity activity) {
        ViewGroup contentFrame = activity.findViewById(android.R.id.content);
        View content = contentFrame.getChildAt(0);
        if (content != null) {
            new AndroidBug5497Workaround(content);
        }
    }

    private AndroidBug5497Workaround(View content) {
        mContent = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeContent);
    }

    private void resizeContent() {
        mContent.getWindowVisibleDisplayFrame(mVisibleFrame);
        int visibleBottom = mVisibleFrame.bottom;
        if (visibleBottom == mPreviousBottom) {
            return;
        }
        mPreviousBottom = visibleBottom;

        int screenHeight = mContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        if (screenHeight - visibleBottom > screenHeight / 4) {
            mContent.getLocationOnScreen(mContentLocation);
            params.height = visibleBottom - mContentLocation[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mContent.requestLayout();
    }
}
