/*
 * An AppCompatTextView subclass that adds no behaviour; each constructor passes its arguments
 * straight to the matching super constructor.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, for layouts and code that name it.
 */
public class CyteroTextView extends AppCompatTextView {

    public CyteroTextView(Context context) {
        super(context);
    }

    /**
     * The form layout inflation calls, with the XML attributes.
     */
    public CyteroTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also takes a default style attribute to fall back on.
     */
    public CyteroTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
