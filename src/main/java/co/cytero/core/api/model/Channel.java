/*
 * Models a video channel, either a regular one that Gson parses from JSON or one of the fixed
 * dynamic channels that initChannels builds from string resources. The type string drives
 * behaviour: private switches map it to a sort mode (popular or recent), a video kind (movies, all
 * or videos) and a dynamic flag. getDynamicChannel maps a type name back to its shared instance.
 * Equality and hashing use only the code. The static instances stay null until initChannels runs,
 * so dynamicChannels and getDynamicChannel give nulls if called before it.
 */
package co.cytero.core.api.model;

import android.content.res.Resources;

import co.cytero.videoapp.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class Channel extends VideoGroup implements Serializable, ImaVideoGroup {

    /**
     * Sort modes returned by getDynamicType; their values equal ChannelType.RECENT and
     * ChannelType.POPULAR.
     */
    private static final String DYNAMIC_TYPE_RECENT = "recent";
    private static final String DYNAMIC_TYPE_POPULAR = "popular";

    private static final String DYNAMIC_VIDEO_TYPE_VIDEOS = "videos";
    public static final String DYNAMIC_VIDEO_TYPE_ALL = "all";
    public static final String DYNAMIC_VIDEO_TYPE_MOVIES = "movies";

    /**
     * Shared instances assigned by initChannels. SEARCH and MY_LIBRARY get a null type, so they
     * are neither dynamic nor accepted by isSupportedChannelType.
     */
    public static Channel SEARCH;
    private static Channel POPULAR;
    private static Channel RECENT;
    private static Channel POPULAR_MOVIES;
    private static Channel RECENT_MOVIES;
    private static Channel RECENT_ALL;
    private static Channel WATCH_LATER;
    private static Channel CONTINUE_WATCHING;
    public static Channel EXTRAS;
    private static Channel MOVIES;

    public static Channel MY_LIBRARY;

    /**
     * @return array of dynamic channels (sort modes).
     */
    public static Channel[] dynamicChannels() {
        // Builds a new array on each call, and MY_LIBRARY is not in it.
        return new Channel[] {
                SEARCH, RECENT, POPULAR, RECENT_MOVIES, POPULAR_MOVIES, RECENT_ALL, WATCH_LATER, CONTINUE_WATCHING, EXTRAS, MOVIES
        };
    }

    /** Type of the channel: a regular channel or one of the dynamic channel types. */
    @SerializedName(value = "type", alternate = "channel") public String type = ChannelType.CHANNEL;

    /**
     * Identity of the channel: equals, hashCode and toString use it, and getCode, getChannelId,
     * getChannelsCode and getBaseId all return it.
     */
    @SerializedName("channelId") public final String code;

    /** The name of this channel.. */
    @SerializedName("name") public final String title;

    /**
     * May be null or empty. getContentType then falls back to ANY, while isSeries, isMovie and
     * isLiveEvents compare the raw value and return false.
     */
    @SerializedName("contentType") public final String contentType;

    /** Channel's artwork */
    @SerializedName("artwork") private String artwork;

    @SerializedName("artworkLinkUrl") private String artworkLinkUrl;

    /** Channel's thumbnail */
    @SerializedName("thumbnail") private String thumbnail;

    /** Flag indicates if channel thumbnail should be shown */
    @SerializedName("showLogo") private boolean isThumbnailShown;

    /** Flag indicates if channel artwork should be shown */
    @SerializedName("showArtwork") private boolean isArtworkShown;

    @SerializedName("searchOptions") public SearchOptions searchOptions;

    @SerializedName("ads") public AdsConfig adsConfig;

    /**
     * The delegated constructor sets type to CHANNEL through the field initializer, so the dynamic
     * type must be assigned afterwards. A null dynamicType leaves the channel with no type.
     */
    private Channel(Resources res, String code, int titleRes, String dynamicType, String contentType) {
        this(code, res.getString(titleRes), contentType);
        type = dynamicType;
    }

    @Deprecated
    public Channel(String code, String title) {
        this(code, title, ContentType.ANY);
    }

    public Channel(String code, String title, String contentType) {
        this.code = code;
        this.title = title;
        this.contentType = contentType;
    }

    /**
     * Uses the resource string as both code and title, so the code follows the device language;
     * EXTRAS is built this way and keeps the CHANNEL type.
     */
    public Channel(Resources res, int titleRes, String contentType) {
        this(res.getString(titleRes), res.getString(titleRes), contentType);
    }

    public String getContentType() {
        // Example: null or "" gives "any", and "movies" is returned unchanged.
        return contentType == null || contentType.length() == 0 ? ContentType.ANY : contentType;
    }

    public boolean isSupportedChannelType() {
        // Example: "recentAll" maps to the recent sort mode and is supported; null, "movies" or
        // any unknown string is not.
        return ChannelType.CHANNEL.equals(type) || getDynamicType() != null;
    }

    public boolean isSeries() {
        return ContentType.SERIES.equals(contentType);
    }

    public boolean isMovie() {
        return ContentType.MOVIES.equals(contentType);
    }

    public boolean isLiveEvents() {
        return ContentType.LIVE_EVENTS.equals(contentType);
    }

    public boolean isContinueWatching() {
        // Matches on the code, not the type: CONTINUE_WATCHING has code "CONTINUE", which
        // lowercases to "continue".
        return ChannelType.CONTINUE_WATCHING.equals(getCodeLowercase());
    }

    public boolean isDynamic() {
        // These null checks are needed because a switch on a null String throws
        // NullPointerException.
        return type != null ? isDynamic(type) : false;
    }

    public String getDynamicType() {
        return type != null ? getDynamicType(type) : null;
    }
    
    public String getDynamicVideoType() {
        return type != null ? getDynamicVideoType(type) : null;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public String getCodeLowercase() {
        return code.toLowerCase(Locale.ROOT);
    }

    public String getCode() {
        return code;
    }

    @Override public String getChannelsTitle() {
        return getTitle();
    }

    @Override public String getChannelsCode() {
        return getCode();
    }

    public String getChannelId() {
        return getCode();
    }

    public String getArtwork() {
        return artwork;
    }

    public String getArtworkLinkUrl() {
        return artworkLinkUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isThumbnailShown() {
        return isThumbnailShown;
    }

    public boolean isArtworkShown() {
        return isArtworkShown;
    }

    public boolean hasArtworkLinkUrl() {
        return artworkLinkUrl != null && !artworkLinkUrl.isEmpty();
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Channel))
            return false;

        Channel tmp = (Channel) o;
        // Title, type and content type are ignored, so two channels sharing a code are equal.
        return code.equals(tmp.code);
    }

    @Override public int hashCode() {
        return code.hashCode();
    }

    @Override public String toString() {
        return code;
    }

    public static void initChannels(Resources res) {
        // Each dynamic instance gets a type that getDynamicChannel matches later. POPULAR and
        // RECENT use the DYNAMIC_TYPE constants, which hold the same strings as
        // ChannelType.POPULAR and ChannelType.RECENT.
        SEARCH = new Channel(res, "SEARCH", R.string.channel_search, null, ContentType.ANY);
        POPULAR = new Channel(res, "POPULAR", R.string.channel_popular, DYNAMIC_TYPE_POPULAR, ContentType.ANY);
        RECENT = new Channel(res, "RECENT", R.string.channel_recent, DYNAMIC_TYPE_RECENT, ContentType.ANY);
        POPULAR_MOVIES = new Channel(res, "POPULAR_MOVIES", R.string.channel_popular_movies, ChannelType.POPULAR_MOVIES, ContentType.MOVIES);
        RECENT_MOVIES = new Channel(res, "RECENT_MOVIES", R.string.channel_recent_movies, ChannelType.RECENT_MOVIES, ContentType.MOVIES);

        RECENT_ALL = new Channel(res, "NEW", R.string.channel_recent_all, ChannelType.NEW, ContentType.ANY);
        WATCH_LATER = new Channel(res, "WATCH_LIST", R.string.watch_later, ChannelType.WATCH_LATER, ContentType.ANY);
        CONTINUE_WATCHING = new Channel(res, "CONTINUE", R.string.continue_watching_channel, ChannelType.CONTINUE_WATCHING, ContentType.ANY);
        EXTRAS = new Channel(res, R.string.tab_extras, ContentType.ANY);
        // The type "movies" is in none of the switches, so MOVIES is not dynamic and
        // isSupportedChannelType returns false for it.
        MOVIES = new Channel(res, "MOVIES", R.string.channel_popular_movies, "movies", ContentType.MOVIES);
        MY_LIBRARY = new Channel(res, "LIBRARY", R.string.library_channel, null, ContentType.ANY);
    }

    public static Channel getDynamicChannel(String name) {
        // Switches on the type name, not the code. For example, "recentAll" returns RECENT_ALL
        // while "NEW" returns null. A null name throws NullPointerException.
        switch (name) {
            case ChannelType.POPULAR:
                return POPULAR;
            case ChannelType.RECENT:
                return RECENT;
            case ChannelType.POPULAR_MOVIES:
                return POPULAR_MOVIES;
            case ChannelType.RECENT_MOVIES:
                return RECENT_MOVIES;
            case ChannelType.NEW:
                return RECENT_ALL;
            case ChannelType.WATCH_LATER:
                return WATCH_LATER;
            case ChannelType.CONTINUE_WATCHING:
                return CONTINUE_WATCHING;
            default:
                return null;
        }
    }

    @Override public String getBaseId() {
        return getChannelId();
    }

    @Override public String getName() {
        return getTitle();
    }

    /**
     * Example: "popularMovies" gives "popular" and "watchList" gives "recent"; any other type
     * gives null.
     */
    private static String getDynamicType(String name) {
        switch (name) {
            case ChannelType.POPULAR_MOVIES:
            case ChannelType.POPULAR:
                return DYNAMIC_TYPE_POPULAR;
            case ChannelType.RECENT_MOVIES:
            case ChannelType.CONTINUE_WATCHING:
            case ChannelType.RECENT:
            case ChannelType.WATCH_LATER:
            case ChannelType.NEW:
                return DYNAMIC_TYPE_RECENT;
        }
        return null;
    }
    
    /**
     * Example: "recentMovies" gives "movies", "continue" gives "all" and "recent" gives "videos".
     */
    private static String getDynamicVideoType(String name) {
        switch (name) {
            case ChannelType.POPULAR_MOVIES:
            case ChannelType.RECENT_MOVIES:
                return DYNAMIC_VIDEO_TYPE_MOVIES;
            case ChannelType.CONTINUE_WATCHING:
            case ChannelType.WATCH_LATER:
            case ChannelType.NEW:
                return DYNAMIC_VIDEO_TYPE_ALL;
            case ChannelType.RECENT:
            case ChannelType.POPULAR:
                return DYNAMIC_VIDEO_TYPE_VIDEOS;
        }
        return null;
    }

    /**
     * Lists the same seven types as getDynamicType, so isDynamic is true exactly when
     * getDynamicType is non-null.
     */
    private static boolean isDynamic(String name) {
        switch (name) {
            case ChannelType.POPULAR_MOVIES:
            case ChannelType.POPULAR:
            case ChannelType.RECENT_MOVIES:
            case ChannelType.CONTINUE_WATCHING:
            case ChannelType.RECENT:
            case ChannelType.WATCH_LATER:
            case ChannelType.NEW:
                return true;
        }
        return false;
    }

    public static String getContentTypeByVideoType(String videoType){
        // Null becomes an empty string so the switch does not throw, and it then falls to the
        // default.
        if (videoType == null) videoType = "";
        // Maps singular video types to plural content types. For example, "episode" gives
        // "series", and an unknown value such as "clip" gives "videos".
        switch (videoType){
            case "movie":
                return ContentType.MOVIES;
            case "series":
            case "episode":
                return ContentType.SERIES;
            case "liveEvent":
                return ContentType.LIVE_EVENTS;
            default:
                return ContentType.VIDEOS;
        }
    }

    /**
     * Type strings read from JSON that also serve as switch keys above, so they must stay
     * compile-time constants.
     */
    public static class ChannelType {

        public static final String CHANNEL = "channel";

        /** Channel of dynamic popular videos */
        public static final String POPULAR = "popular";
        public static final String POPULAR_MOVIES = "popularMovies";

        public static final String RECENT = "recent";
        public static final String RECENT_MOVIES = "recentMovies";

        public static final String WATCH_LATER = "watchList";
        public static final String NEW = "recentAll";
        public static final String CONTINUE_WATCHING = "continue";
    }

    public static class ContentType {
        public static final String ANY = "any";
        public static final String VIDEOS = "videos";
        public static final String SERIES = "series";
        public static final String EPISODES = "episodes";
        public static final String MOVIES = "movies";
        public static final String LIVE_EVENTS = "liveEvents";
    }
}
