/*
 * Turns a channel's video items into Card models for display, choosing card size, type and artwork
 * from the channel's content type. Only items from startIndex onward are converted, and each card
 * keeps a reference to its item and channel.
 */
package co.cytero.tvapp;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.tvapp.models.Card;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static List<Card> createCardsList(Channel channel, int startIndex, ArrayList<? extends VideoItem> videoItems) {
        List<Card> list = new ArrayList<>();

        int width;
        int height;

        String contentType = channel.getContentType();
        // Dynamic channels of any type are shown as movies or videos depending on their video type
        if ("any".equals(contentType) && channel.isDynamic()) {
            if ("movies".equals(channel.getDynamicVideoType())) {
                contentType = "movies";
            } else {
                contentType = "videos";
            }
        }

        // A content type other than videos, liveEvents, movies or series matches no case and
        // yields an empty list.
        switch (contentType) {
            case "videos":
            case "liveEvents":
                // Videos and live events use 480x270 landscape cards; movies and series use
                // 240x360 portrait cards.
                width = 480;
                height = 270;
                // A null list only logs a warning and leaves the result empty; this break leaves
                // the switch, not a loop.
                if (videoItems == null) {
                    DPLog.w("Videos channel is empty, channelId = " + channel.getChannelId());
                    break;
                }
                // If startIndex is at or past the list size no cards are made, e.g. startIndex 5
                // with 5 items returns an empty list.
                for (int i = startIndex; i < videoItems.size(); i++) {
                    VideoItem item = videoItems.get(i);
                    Card card = new Card();
                    // The card id is the hash of the item uid, so equal uids give equal ids and
                    // different uids can still collide.
                    card.setId(item.getUid().hashCode());
                    card.setVideo(item);
                    card.setChannel(channel);
                    // Each item picks its own type, so live events in a videos channel still get
                    // LIVE_EVENT cards.
                    card.setType(item.isLiveEvent() ? Card.Type.LIVE_EVENT : Card.Type.VIDEO);
                    card.setWidth(width);
                    card.setHeight(height);
                    card.setThumbnail(item.getThumbnail());
                    card.setTitle(item.getTitle());
                    list.add(card);
                }
                break;
            case "movies":
                width = 240;
                height = 360;
                if (videoItems == null) {
                    DPLog.w("Movies channel is empty, channelId = " + channel.getChannelId());
                    break;
                }
                for (int i = startIndex; i < videoItems.size(); i++) {
                    VideoItem item = videoItems.get(i);
                    Card card = new Card();
                    card.setId(item.getUid().hashCode());
                    card.setMovie(item);
                    card.setChannel(channel);
                    card.setType(Card.Type.MOVIE);
                    card.setWidth(width);
                    card.setHeight(height);
                    // Movie cards use the movie poster instead of the regular thumbnail.
                    card.setThumbnail(item.getMoviePoster());
                    card.setTitle(item.getTitle());
                    list.add(card);
                }
                break;
            case "series":
                width = 240;
                height = 360;
                if (videoItems == null) {
                    DPLog.w("Series channel is empty, channelId = " + channel.getChannelId());
                    break;
                }
                for (int i = startIndex; i < videoItems.size(); i++) {
                    VideoItem item = videoItems.get(i);
                    Card card = new Card();
                    card.setId(item.getUid().hashCode());
                    card.setSeries(item);
                    card.setChannel(channel);
                    card.setType(Card.Type.SERIES);
                    card.setWidth(width);
                    card.setHeight(height);
                    // Series thumbnails prefer the poster and fall back to the background; if both
                    // are null no thumbnail is set.
                    if (item.getPoster() != null) {
                        card.setThumbnail(item.getPoster());
                    } else if (item.getBackground() != null) {
                        card.setThumbnail(item.getBackground());
                    }
                    card.setTitle(item.getTitle());
                    list.add(card);
                }
                break;
        }

        return list;
    }
}
