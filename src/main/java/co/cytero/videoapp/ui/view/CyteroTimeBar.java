package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;

/**
 * The player controls' time bar: Media3's DefaultTimeBar under the app's name.
 */
public class CyteroTimeBar extends DefaultTimeBar {

    public CyteroTimeBar(Context context) {
        super(context);
    }

    public CyteroTimeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CyteroTimeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
