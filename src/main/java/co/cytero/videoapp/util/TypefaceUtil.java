package co.cytero.videoapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import co.cytero.videoapp.R;

/**
 * The app's text typeface (the one font the app carries, res/font/manrope) in each style, made
 * once per style.
 */
public final class TypefaceUtil {

    private static final TypefaceUtil INSTANCE = new TypefaceUtil();

    private final SparseArray<Typeface> typefaces = new SparseArray<>();

    private TypefaceUtil() {
    }

    public static TypefaceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @param style Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC
     * @return null when the font cannot be loaded
     */
    @Nullable
    public Typeface getJustLolTypeface(Context context, int style) {
        Typeface typeface = typefaces.get(style);
        if (typeface == null) {
            Typeface font = ResourcesCompat.getFont(context, R.font.manrope);
            if (font == null) {
                return null;
            }
            typeface = Typeface.create(font, style);
            typefaces.put(style, typeface);
        }
        return typeface;
    }
}
