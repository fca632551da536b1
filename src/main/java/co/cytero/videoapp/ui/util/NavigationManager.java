/*
 * Tracks which part of the UI has focus as a stack of navigation states, newest at the head, in
 * one shared instance. UI event methods push or remove states. Each push or pop reports the new
 * head and the state beneath or removed to a single listener. removeStates deletes entries without
 * notifying, so the listener only hears about the push that usually follows.
 */
package co.cytero.videoapp.ui.util;

import androidx.annotation.Nullable;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.util.LogTags;

import java.util.Iterator;
import java.util.LinkedList;

import static co.cytero.videoapp.ui.util.NavigationManager.State.*;

public class NavigationManager {
    private static final NavigationManager mInstance = new NavigationManager();

    public static NavigationManager getInstance(){
        return mInstance;
    }

    private static final String TAG = LogTags.NAVIGATION;

    private final LinkedList<State> mStateStack = new LinkedList<>();
    private StateChangedListener mStateChangedListener;

    public enum State{
        LEFT_MENU, CONTENT_MENU, SEARCH_QUERY, INFO, VIDEOS, ADS,MOVIE_INFO, OTHER,;

        public boolean isOneOf(final State... states) {
            for (final State state : states) {
                if (state == this) {
                    return true;
                }
            }
            return false;
        }
    }

    public interface StateChangedListener {
        /**
         * notify when navigation state changed
         * @param currentState new navigation state, null when the stack became empty
         * @param prevState previous navigation state
         */
        void onNavigationStateChanged(@Nullable State currentState, @Nullable State prevState);
    }

    private NavigationManager() {
    }

    public @Nullable State getCurrentState() {
        if (mStateStack.isEmpty()) {
            return null;
        }
        // LinkedList.push inserts at the head, so getFirst is the latest pushed state and index 1
        // is the one beneath it.
        return mStateStack.getFirst();
    }

    public @Nullable State getPreviousState() {
        if (mStateStack.size()<2) {
            return null;
        }
        return mStateStack.get(1);
    }


    public void setStateChangedListener(final StateChangedListener stateChangedListener) {
        mStateChangedListener = stateChangedListener;
    }

    private void pushState(final State state) {
        mStateStack.push(state);
        DPLog.it(TAG, "Push state [%s], current stack %s", state, mStateStack);
        // The listener receives the pushed state as current and the entry just below it as
        // previous, which is null if the stack was empty before.
        sendStackChanged(state, getPreviousState());
    }

    public void popState() {
        if (!mStateStack.isEmpty()) {
            final State poppedState = mStateStack.pop();
            DPLog.it(TAG, "Pop state [%s], current stack %s", poppedState, mStateStack);
            // After a pop, the new head is reported as current (null when the stack is now empty)
            // and the popped state as previous.
            sendStackChanged(getCurrentState(), poppedState);
        } else {
            DPLog.wt(TAG, "Navigation stack is empty");
        }
    }

    private void sendStackChanged(final @Nullable State currentState, final @Nullable State prevState) {
        if (mStateChangedListener != null) {
            mStateChangedListener.onNavigationStateChanged(currentState, prevState);
        }
    }

    public void onContentMenuOpen() {
        // Opening the content menu drops every left-menu entry and leaves exactly one
        // CONTENT_MENU, on top.
        removeStates(LEFT_MENU);
        pushOnlyState(CONTENT_MENU);
    }

    public void onSearchQueryOpen() {
        pushState(SEARCH_QUERY);
    }

    public void onVideoInfoOpen() {
        pushOnlyState(INFO);
    }

    /**
     * Removing every copy before pushing keeps at most one entry of this state, at the head. For
     * example, head-first [VIDEOS, INFO, LEFT_MENU] becomes [INFO, VIDEOS, LEFT_MENU] for INFO.
     */
    private void pushOnlyState(final State state) {
        removeStates(state);
        pushState(state);
    }

    public void onChannelSelected() {
        pushState(VIDEOS);
    }

    public void onUnspecifiedFragmentAdded() {
        pushState(OTHER);
    }

    public void onAdsPlaying() {
        pushState(ADS);
    }

    public void onLeftMenuToggle(final boolean  isOpened) {
        if (isOpened) {
            pushState(LEFT_MENU);
        } else {
            // Closing removes every LEFT_MENU entry wherever it sits, and no listener call is
            // made.
            removeStates(LEFT_MENU);
        }
    }

    private void removeStates(final State... states) {
        // Deleting through the iterator allows removal during the walk without a
        // ConcurrentModificationException.
        final Iterator<State> iterator = mStateStack.iterator();
        while (iterator.hasNext()) {
            final State state = iterator.next();
            if (state.isOneOf(states)) {
                iterator.remove();
            }
        }
    }

    public void onSearchResultsDisplayed() {
        // Search results replace the query and any earlier VIDEOS entries with a single VIDEOS
        // entry on top.
        removeStates(VIDEOS, SEARCH_QUERY);
        pushState(VIDEOS);
    }

    public void onMovieInfoSelected() {
        pushState(MOVIE_INFO);
    }

}
