/*
 * An AppCompatButton subclass that adds no behaviour; each constructor passes its arguments
 * straight to the matching super constructor.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, for layouts and code that name it.
 */
public class CyteroButton extends AppCompatButton {

    public CyteroButton(Context context) {
        super(context);
    }

    /**
     * The form layout inflation calls, with the XML attributes.
     */
    public CyteroButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also takes a default style attribute to fall back on.
     */
    public CyteroButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
