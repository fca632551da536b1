package co.cytero.core.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import co.cytero.core.data.video.ContentSource;

/**
 * One playable or browsable item of the catalogue: a video, movie, series, episode, live event,
 * extra, trailer, or an ad slot of a playlist. Gson fills it from the back end's JSON:
 *
 * {_id, uid, videoType, title, description, accessType, freeToWatch, channel{Channel},
 * channels[channel codes], primaryChannel, snippet{proxyThumbnail, publishedDate, playlist,
 * thumbnails{maxres, medium, standard, default, high}}, contentDetails{highMp4Url, mediumMp4Url,
 * cyteroUrl, sourceUrl, duration}, source{uid}, category{uid, name}, episode{id, uid, season},
 * liveEvent{ended, is247, start, end, type}, ads{iabCategory, overrides}, series{VideoItem},
 * movieData{MovieData}, hasSeries}
 *
 * The play URL, DRM settings, paid access, the player's duration and the lock icon flag are set
 * at run time and are not read from JSON.
 */
public class VideoItem implements Serializable, ImaVideoItem {

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_SERIES = "series";
    public static final String TYPE_EPISODE = "episode";
    public static final String TYPE_LIVE_EVENT = "liveEvent";
    public static final String TYPE_EXTRA = "extra";
    public static final String TYPE_TRAILER = "trailer";
    public static final String TYPE_ADS = "ads";

    private static final String SOURCE = "_source";

    @SerializedName(value = "_id", alternate = {"id"}) private String mId;
    @SerializedName("uid") private String mUid = "";
    /** One of the TYPE_* values. */
    @SerializedName("videoType") private String mVideoType = TYPE_VIDEO;
    @SerializedName("title") private String mTitle;
    @SerializedName("description") private String mDescription;
    /** Access rule of the item (see AccessType), null when open to everyone. */
    @SerializedName("accessType") private String mAccessType;
    @SerializedName("freeToWatch") private boolean mFreeToWatch;
    /** The channel the item is shown in; set by the screen that opens it. */
    private Channel mChannel;
    /** Codes of the channels the item belongs to. */
    @SerializedName("channels") private List<String> mChannels;
    @SerializedName("primaryChannel") private String mPrimaryChannel;
    @SerializedName("snippet") private VideoMetadata mMetadata;
    @SerializedName("contentDetails") public VideoContentDetails mContentDetails;
    /** Where the video comes from; its uid is the external id. */
    @SerializedName("source") private VideoSource mSource;
    @SerializedName("category") private VideoCategory mCategory;
    /** Set for episodes: the series and season they belong to. */
    @SerializedName("episode") private EpisodeData mEpisodeData;
    /** Set for live events: their schedule and state. */
    @SerializedName("liveEvent") private LiveEvent mLiveEvent;
    /** The item's own ads settings (IAB category, ad break overrides). */
    @SerializedName("ads") private VideoItemAdsConfig mAdsConfig;
    /** For an episode, the series it belongs to, when the back end embeds it. */
    @SerializedName("series") private VideoItem mSeriesData;
    /** Movie or series details (posters, cast, seasons...), set for movies and series. */
    @SerializedName("movieData") private MovieData mMovieData;
    /** True for a series item that has seasons to show. */
    @SerializedName("hasSeries") public boolean hasSeries;

    /** Whether the lock icon is shown on the item; LockIconService keeps it up to date. */
    private transient boolean mLockIconVisible;
    private transient String mUrl;
    private transient String mUrlType;
    /** DRM settings of the resolved play URL, null when the stream is not protected. */
    private transient ContentSource.Url.DrmConfig mDrmConfig;
    /** True when the resolved play URL is given because the user paid for the item. */
    private transient boolean mPaidAccess;
    private transient Long mDuration;

    public String getId() { return mId; }
    public void setId(String id) { mId = id; }
    @NonNull public String getUid() { return mUid; }
    public void setUid(@NonNull String uid) { mUid = uid; }
    @NonNull public String getVideoType() { return mVideoType; }
    public void setVideoType(@NonNull String videoType) { mVideoType = videoType; }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String getDescription() { return mDescription; }
    public void setDescription(String description) { mDescription = description; }
    public String getAccessType() { return mAccessType; }
    public void setAccessType(String accessType) { mAccessType = accessType; }
    public boolean getFreeToWatch() { return mFreeToWatch; }
    public void setFreeToWatch(boolean freeToWatch) { mFreeToWatch = freeToWatch; }
    public Channel getChannel() { return mChannel; }
    public void setChannel(Channel channel) { mChannel = channel; }
    public List<String> getChannels() { return mChannels; }
    public void setChannels(List<String> channels) { mChannels = channels; }
    public VideoMetadata getMetadata() { return mMetadata; }
    public void setMetadata(VideoMetadata metadata) { mMetadata = metadata; }
    public VideoSource getSource() { return mSource; }
    public VideoCategory getCategory() { return mCategory; }
    public EpisodeData getEpisodeData() { return mEpisodeData; }
    public LiveEvent getLiveEvent() { return mLiveEvent; }
    /** Read by Java callers under the name that Kotlin gives the field's property. */
    public VideoContentDetails getMContentDetails() { return mContentDetails; }
    public void setLiveEvent(LiveEvent liveEvent) { mLiveEvent = liveEvent; }
    public VideoItemAdsConfig getAdsConfig() { return mAdsConfig; }
    public VideoItem getSeriesData() { return mSeriesData; }
    public MovieData getMovieData() { return mMovieData; }
    public void setMovieData(MovieData movieData) { mMovieData = movieData; }
    public boolean hasSeries() { return hasSeries; }
    public boolean isLockIconVisible() { return mLockIconVisible; }
    public void setLockIconVisible(boolean visible) { mLockIconVisible = visible; }
    public ContentSource.Url.DrmConfig getDrmConfig() { return mDrmConfig; }
    public void setDrmConfig(ContentSource.Url.DrmConfig drmConfig) { mDrmConfig = drmConfig; }
    public boolean getPaidAccess() { return mPaidAccess; }
    public void setPaidAccess(boolean paidAccess) { mPaidAccess = paidAccess; }

    /** The play URL resolved for this item, or a "video/..." error marker; null until prepared. */
    public String getUrl() { return mUrl; }

    /** Type of the resolved play URL (e.g. "hls", "dash"), when the back end tells it. */
    public String getUrlType() { return mUrlType; }

    public void setUrl(String url) { setUrl(url, null); }

    public void setUrl(String url, String urlType) {
        mUrl = url;
        mUrlType = urlType;
    }

    public void clearUrl() {
        mUrl = null;
        mUrlType = null;
    }

    /**
     * Length in milliseconds: the player's value once it is known, otherwise the length the back
     * end gives in contentDetails. Null when neither is known.
     */
    public Long getDuration() {
        if (mDuration != null) return mDuration;
        if (mContentDetails != null && mContentDetails.mDurationInSec != null) {
            return mContentDetails.mDurationInSec * 1000L;
        }
        return null;
    }

    public void setDuration(Long duration) { mDuration = duration; }

    /** Code of the item's main channel. */
    public String getPrimaryChannel() { return mPrimaryChannel; }

    public void setPrimaryChannel(String channelCode) { mPrimaryChannel = channelCode; }

    /**
     * The channels of the item: the one it is shown in first, then the ones its primary channel
     * and channel codes name, built from the code alone (code as title, content type from the
     * video type).
     */
    @NonNull
    public List<Channel> getAllChannels() {
        List<Channel> result = new ArrayList<>();
        if (mChannel != null) result.add(mChannel);
        Set<String> codes = new LinkedHashSet<>();
        if (mPrimaryChannel != null) codes.add(mPrimaryChannel);
        if (mChannels != null) codes.addAll(mChannels);
        if (mChannel != null) codes.remove(mChannel.code);
        String contentType = Channel.getContentTypeByVideoType(mVideoType);
        for (String code : codes) {
            result.add(new Channel(code, code, contentType));
        }
        return result;
    }

    @Nullable
    public Channel getFirstChannel() {
        List<Channel> channels = getAllChannels();
        return channels.isEmpty() ? null : channels.get(0);
    }

    public Thumbnail getThumbnail() { return mMetadata != null ? mMetadata.getThumbnail() : null; }

    public Date getCreationDate() { return mMetadata != null ? mMetadata.getCreationDate() : null; }

    /** Poster of a movie or series. */
    public Thumbnail getPoster() { return mMovieData != null ? mMovieData.getPoster() : null; }

    /** Background image of a movie or series. */
    public Thumbnail getBackground() { return mMovieData != null ? mMovieData.getBackground() : null; }

    /** The image shown on poster cards: the poster, else the background, else the thumbnail. */
    public Thumbnail getMoviePoster() {
        if (getPoster() != null) return getPoster();
        return getBackground() != null ? getBackground() : getThumbnail();
    }

    /** The image behind a movie's details: the background, else the poster, else the thumbnail. */
    public Thumbnail getMovieBackground() {
        if (getBackground() != null) return getBackground();
        return getPoster() != null ? getPoster() : getThumbnail();
    }

    /** Uid of the series an episode belongs to. */
    public String getSeriesUid() { return mEpisodeData != null ? mEpisodeData.getSeriesUid() : null; }

    /** The video's id at its source (e.g. a YouTube id), used in ad requests. */
    public String getExternalId() { return mSource != null ? mSource.getUid() : null; }

    public String getCategoryName() { return mCategory != null ? mCategory.getName() : null; }

    public boolean isVideo() { return TYPE_VIDEO.equals(mVideoType); }

    public boolean isMovie() { return TYPE_MOVIE.equals(mVideoType); }

    public boolean isSeries() { return TYPE_SERIES.equals(mVideoType); }

    public boolean isEpisode() { return TYPE_EPISODE.equals(mVideoType); }

    public boolean isLiveEvent() { return TYPE_LIVE_EVENT.equals(mVideoType); }

    public boolean isExtra() { return TYPE_EXTRA.equals(mVideoType); }

    public boolean isTrailer() { return TYPE_TRAILER.equals(mVideoType); }

    /** An ad slot of a playlist, not a video. */
    public boolean isAds() { return TYPE_ADS.equals(mVideoType); }

    public boolean isLiveEventStarted() { return mLiveEvent != null && mLiveEvent.isEventStarted(); }

    public boolean isLiveEventEnded() { return mLiveEvent != null && mLiveEvent.isEventEnded(); }

    @Override
    public boolean isAdsCompatible() { return !isLiveEvent() && !isAds(); }

    @Override
    public String getItemsTitle() { return mTitle != null ? mTitle : mUid; }

    /**
     * The catalogue item of a series as fetched from the series endpoint: its type is "series",
     * and title and description fall back to those of its movie data.
     */
    public static VideoItem fromSeries(SeriesVideoItem series) {
        VideoItem item = series;
        item.mVideoType = TYPE_SERIES;
        if (item.mMovieData != null) {
            if (item.mTitle == null) item.mTitle = item.mMovieData.getTitle();
            if (item.mDescription == null) item.mDescription = item.mMovieData.getDescription();
            item.hasSeries = item.mMovieData.hasSeasons();
        }
        return item;
    }

    /**
     * A video from one search hit ({_id, _type, _source{VideoItem}}). Null when the hit has no
     * source or the source has no uid.
     */
    @Nullable
    public static VideoItem transformVideo(Gson gson, JsonObject hit) {
        JsonObject source = object(hit, SOURCE);
        return source != null ? parse(gson, source) : null;
    }

    /**
     * A series from one search hit: the source read both as the item and as its movie data, so
     * seasons and posters are there too.
     */
    @Nullable
    public static VideoItem transformSeries(Gson gson, JsonObject hit) {
        JsonObject source = object(hit, SOURCE);
        VideoItem item = source != null ? parse(gson, source) : null;
        if (item == null) return null;
        item.mVideoType = TYPE_SERIES;
        if (item.mMovieData == null) {
            try {
                item.mMovieData = gson.fromJson(source, MovieData.class);
            } catch (JsonParseException e) {
                item.mMovieData = null;
            }
        }
        item.hasSeries = item.mMovieData != null && item.mMovieData.hasSeasons();
        return item;
    }

    /**
     * The video a moment search hit points at: {_source{video{VideoItem}}} or, without the
     * embedded video, {_source{videoUid, text}} as a bare video item titled by the moment.
     */
    @Nullable
    public static VideoItem transformMoment(Gson gson, JsonObject hit) {
        JsonObject source = object(hit, SOURCE);
        if (source == null) return null;
        JsonObject video = object(source, "video");
        if (video != null) return parse(gson, video);
        String videoUid = text(source, "videoUid");
        if (videoUid == null) return null;
        VideoItem item = new VideoItem();
        item.mUid = videoUid;
        item.mTitle = text(source, "text");
        return item;
    }

    @Nullable
    private static VideoItem parse(Gson gson, JsonObject json) {
        try {
            VideoItem item = gson.fromJson(json, VideoItem.class);
            return item != null && !item.mUid.isEmpty() ? item : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Nullable
    private static JsonObject object(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Nullable
    private static String text(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
