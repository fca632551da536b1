/*
 * Draws a filled bar from the left edge whose width is the progress fraction of the view's width,
 * using the paint's color.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressLine extends View {
	private Paint paint ;
	private float percent = 0;

	public ProgressLine(Context context) {
		this(context, null);
	}

	public ProgressLine(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public ProgressLine(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		createPainter();
	}

	public void setColor(final int color){
	    paint.setColor(color);
    }
	/**
	 * p is a fraction, not a percentage. For example, 0.25 on a 400 px wide view fills 0 to 100
	 * px. invalidate schedules the redraw with the new width.
	 */
	public void setProgress(final float p) {
		this.percent = p;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final float w = getWidth()  * 1.0F;
		final float h = getHeight() * 1.0F;
        final float x2 = percent * w;

		canvas.drawRect(0, 0, x2, h, paint);
	}

	/**
	 * Called from every constructor path, so the paint exists before setColor or onDraw can use
	 * it.
	 */
	private void createPainter() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}
}
