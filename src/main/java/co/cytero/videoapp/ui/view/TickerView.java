/*
 * Shows one line of text. When the text is wider than the view, it scrolls left as a marquee, with
 * a second copy REPEAT_SPACING pixels behind so the loop looks continuous. Text that fits is
 * right-aligned and stays still. XML attributes set typeface variant, size, color and text.
 * onLayout resets the positions and the baseline, and startScroll and stopScroll control a
 * runnable that reposts itself on the view's queue.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.TypefaceUtil;

public class TickerView extends View {
    private static final int OFFSET_STEP = 3;
    private static final int REPEAT_SPACING = 200;

    private final Rect mTextRect = new Rect();
    private String mText;
    private int mRepeatX;
    private int mTextX;
    private float mTextY;

    private final Runnable mMoveRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself every 16 ms only while scrolling is needed, so it stops
            // on its own once the text fits.
            if (isScrollingNeeded()) {
                mTextX -= OFFSET_STEP;
                mRepeatX -= OFFSET_STEP;
                // Once the first copy has fully left the view, the trailing copy takes its place
                // and a new trailing copy is placed one text width plus spacing further right. For
                // example, with width 500, the text at -501 swaps to 199 and the repeat moves to
                // 899.
                if (mTextX < -getTextWidth()) {
                    mTextX = mRepeatX;
                    mRepeatX = mTextX + getTextWidth() + REPEAT_SPACING;
                }
                postInvalidate();
                postDelayed(this, 16);
            }
        }
    };
    private final TextPaint mTextPaint = new TextPaint();


    public TickerView(Context context) {
        this(context, null);
    }

    public TickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TickerView);
        // Bold is used unless the fontVariant attribute is given.
        int variant = Typeface.BOLD;
        if (a.hasValue(R.styleable.TickerView_fontVariant)) {
            variant = a.getInt(R.styleable.TickerView_fontVariant, variant);
        }
        final Typeface tf = TypefaceUtil.getInstance().getJustLolTypeface(getContext(), variant);
        if (tf != null) {
            mTextPaint.setTypeface(tf);
        } else {
            DPLog.w("Cannot set typeface with value %s", variant);
        }

        mTextPaint.setTextSize(a.getDimensionPixelSize(R.styleable.TickerView_android_textSize, getResources().getDimensionPixelSize(R.dimen.default_font_size)));
        int color = Color.WHITE;
        color = a.getColor(R.styleable.TickerView_android_textColor, color);
        mTextPaint.setColor(color);
        mText = a.getString(R.styleable.TickerView_android_text);
        // Bounds are measured only when XML supplies text. Otherwise the rect stays empty with
        // width 0, so no scrolling happens.
        if (mText != null) {
            mTextPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
        }
        a.recycle();
    }

    @Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        if (mTextPaint != null) {
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            // Height is forced to the font's top-to-bottom extent, ignoring the parent's height
            // spec.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(metrics.bottom-metrics.top), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (isScrollingNeeded()) {
            mTextX = 0;
            mRepeatX = getTextWidth() + REPEAT_SPACING;
        } else {
            mTextX = getMeasuredWidth() - mTextRect.width();
            mRepeatX = Integer.MAX_VALUE;
        }
        // The baseline is half the height minus the midpoint of ascent (negative) and descent,
        // which centers the glyphs vertically.
        mTextY = getMeasuredHeight()/2.0F - (mTextPaint.descent() + mTextPaint.ascent())/2;
    }

    public void setTextColor(final int textColor) {
        mTextPaint.setColor(textColor);
        postInvalidate();
    }


    private int getTextWidth() {
        if (mTextRect != null) {
            return mTextRect.width();
        }
        return 0;
    }

    public void setText(final String text) {
        mText = text;
        // text must be non-null because its length is read. requestLayout triggers onLayout, which
        // resets the positions for the new width.
        mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mText)) {
            canvas.drawText(mText, mTextX, mTextY, mTextPaint);
            // The second copy is drawn only once its start has entered the view. When the text is
            // not scrolling, mRepeatX is Integer.MAX_VALUE, so the copy is never drawn.
            if (mRepeatX < getMeasuredWidth()) {
                canvas.drawText(mText, mRepeatX, mTextY, mTextPaint);
            }
        }

    }

    public void startScroll() {
        // Pending callbacks are removed first, so repeated calls never run two runnables at once
        // and double the speed.
        removeCallbacks(mMoveRunnable);
        if (isScrollingNeeded()) {
            post(mMoveRunnable);
        }
    }

    public void stopScroll() {
        removeCallbacks(mMoveRunnable);
        // Stopping returns scrolling text to its starting layout, with the repeat one width plus
        // spacing behind.
        if (isScrollingNeeded()) {
            mTextX = 0;
            mRepeatX = getTextWidth() + REPEAT_SPACING;
            postInvalidate();
        }
    }

    private boolean isScrollingNeeded() {
        return mTextRect != null && mTextRect.width() > getMeasuredWidth();
    }

}
