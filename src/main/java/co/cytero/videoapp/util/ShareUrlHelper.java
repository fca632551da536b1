/*
 * Builds share links for a channel, movie, series or live event and hands each one to ShareHelper
 * with the fragment's activity and the constant 1083. Each URL comes from a format string resource
 * filled with the config's base domain, the channel's lowercase code and, except for channels, the
 * video's uid. Movie and series links pass the uid before the channel id, while live event links
 * pass the channel id first, so each format resource's placeholders must match that order.
 */
package co.cytero.videoapp.util;

import co.cytero.core.CoreApplication;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.base.BaseFragment;

public class ShareUrlHelper {

    public static void shareChannelDetails(BaseFragment fragment, Channel channel) {
        String channelId = getChannelId(channel);
        String url = String.format(fragment.getString(R.string.share_channel_details_url_format),
                CoreApplication.Companion.getConfig().getBaseDomain(), channelId);
        ShareHelper.share(fragment.getActivity(), 1083, url);
    }

    public static void shareMovieDetails(BaseFragment fragment, Channel channel, VideoItem movieVideo) {
        String channelId = getChannelId(channel);
        String url = String.format(fragment.getString(R.string.share_movie_details_url_format),
                CoreApplication.Companion.getConfig().getBaseDomain(), movieVideo.getUid(), channelId);
        ShareHelper.share(fragment.getActivity(), 1083, url);
    }

    public static void shareSeriesDetails(BaseFragment fragment, Channel channel, VideoItem seriesVideo) {
        String channelId = getChannelId(channel);
        String url = String.format(fragment.getString(R.string.share_series_details_url_format),
                CoreApplication.Companion.getConfig().getBaseDomain(), seriesVideo.getUid(), channelId);
        ShareHelper.share(fragment.getActivity(), 1083, url);
    }

    public static void shareLiveEvent(BaseFragment fragment, Channel channel, VideoItem videoItem) {
        String channelId = getChannelId(channel);
        String url = String.format(fragment.getString(R.string.share_play_live_event_url_format),
                CoreApplication.Companion.getConfig().getBaseDomain(), channelId, videoItem.getUid());
        ShareHelper.share(fragment.getActivity(), 1083, url);
    }

    /**
     * The channel id is its lowercase code, which requires a non-null channel.
     */
    private static String getChannelId(Channel channel) {
        return channel.getCodeLowercase();
    }
}
