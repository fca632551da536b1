package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * The player controls' time bar: ExoPlayer 2's DefaultTimeBar (the controls listen with its
 * TimeBar.OnScrubListener) under the app's name.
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
