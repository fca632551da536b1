package co.cytero.videoapp.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;

/**
 * Shows and hides views with an animation. A hidden view ends GONE.
 */
public class AnimUtil {

    /** Makes the view visible and plays the animation on it. */
    public static void show(View view, @AnimRes int animResId) {
        // Ending a running hide first, so its end cannot make the view GONE afterwards.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
    }

    /** Plays the animation on the view, then makes it GONE. */
    public static void hide(final View view, @AnimRes int animResId) {
        view.clearAnimation();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public static void showWithFade(View view) {
        // A cancelled fade-out does not run its end action, so the view stays visible.
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(fadeDuration(view));
    }

    public static void hideWithFade(final View view) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Alpha goes back to 1 once GONE, so a later plain setVisibility(VISIBLE) shows the view.
        view.animate().alpha(0f).setDuration(fadeDuration(view)).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        });
    }

    private static long fadeDuration(View view) {
        return view.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}
