package co.cytero.videoapp.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.ui.base.BaseFragment;
import co.cytero.videoapp.ui.event.ChannelSelectedListener;

/**
 * A screen whose cards pick a video of a channel. The pick goes to the hosting activity's
 * ChannelSelectedListener: a movie or series opens its details, a live event its screen, any other
 * video plays within its channel. In landscape the screen shows its own stand-in action bar.
 */
public abstract class BaseSelectChannelFragment extends BaseFragment {

    @Nullable
    protected ChannelSelectedListener mChannelSelectedListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ChannelSelectedListener) {
            mChannelSelectedListener = (ChannelSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        mChannelSelectedListener = null;
        super.onDetach();
    }

    /**
     * The view standing in for the action bar in landscape; null when the screen has none.
     */
    @Nullable
    protected abstract View getLandActionBarView();

    protected void updateLandActionBarVisibility(int orientation) {
        View actionBar = getLandActionBarView();
        if (actionBar != null) {
            actionBar.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The video at startPosition of the channel's videos; a position outside the list picks nothing.
     */
    protected void sendChannelSelected(@Nullable Category category, Channel channel, int startPosition,
                                       @Nullable List<VideoItem> videos) {
        if (videos == null || startPosition < 0 || startPosition >= videos.size()) {
            return;
        }
        sendChannelSelected(category, channel, videos.get(startPosition));
    }

    /**
     * A video that is not in the channel's loaded videos.
     */
    protected void sendChannelSelected(@Nullable Category category, Channel channel, VideoItem video,
                                       @Nullable List<VideoItem> videos) {
        sendChannelSelected(category, channel, video);
    }

    protected void sendChannelSelected(@Nullable Category category, Channel channel, VideoItem video) {
        if (mChannelSelectedListener == null) {
            return;
        }
        if (video.isMovie() || video.isSeries()) {
            mChannelSelectedListener.onMovieSelected(channel, video);
        } else if (video.isLiveEvent()) {
            mChannelSelectedListener.onLiveEventSelected(channel, video);
        } else {
            mChannelSelectedListener.onChannelSelected(category, channel, video);
        }
    }
}
