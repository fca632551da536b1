package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Holds a collapsible description (an ExpandableTextView) and tells how many lines its whole text
 * takes, so a screen can decide whether to offer the expand toggle.
 */
public class ExpandableTextViewLayout extends FrameLayout {

    public ExpandableTextViewLayout(Context context) {
        super(context);
    }

    public ExpandableTextViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The lines the first text view inside takes with its whole text at its current width, however
     * many it shows while collapsed. Before layout (no width yet) the text view's own count is
     * returned; without a text view, 0.
     */
    public int getLineCount() {
        TextView textView = findTextView(this);
        if (textView == null) {
            return 0;
        }
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (width <= 0) {
            return textView.getLineCount();
        }
        CharSequence text = textView.getText();
        return StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), width)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .build()
                .getLineCount();
    }

    @Nullable
    private static TextView findTextView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findTextView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
