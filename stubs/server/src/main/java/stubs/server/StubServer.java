// Stand-in for the app's back-end REST API (not the real service): the HTTP server, its routes and
// their handlers. Every answer is computed from the request, the catalogue and the in-memory state.
//
// Start: java -cp stub-server-1.0.jar:gson-2.11.0.jar stubs.server.StubServer 8080 [catalogue.json]
// In tests: StubServer s = StubServer.start(0); s.port(); s.baseUrl(); ... s.stop();
// Listens on 127.0.0.1 only. Sample accounts: demo@example.com / demo1234, expired@example.com /
// old12345 (password expired). Microsite: demo.
//
// ================================ ROUTE TABLE ================================
// Conventions
// - {ms} is the microsite ("demo"); any other value answers 404 {name:"siteNotFound"}.
// - Every call may carry the query parameters __site and __source and the headers app-version and
//   appsflyer-id; they are accepted and ignored (routes without {ms} work for the one microsite).
// - Session: cookie stub_sid, set (Set-Cookie) by login, signup, anonymous login and the TV code
//   check; cleared by logout. Routes marked [user] answer 401 {name:"unauthorized"} without it.
// - Errors: HTTP 4xx with {name, message, msg} (plus success:false / isSuccess:false where the
//   route's normal answer has that flag). Unknown paths: 404 {name:"notFound"}, logged to stderr.
// - Paged answer ("Page"): {itemsPerPage, page, totalPages, totalItems, items[]}; page is 0-based
//   (page=0 is the first page), size defaults to 20. Search pages are 1-based (see Search).
// - Dates: yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (UTC).
// - VideoItem: {_id, id, uid, guid, videoType (video|movie|series|episode|extra|liveEvent), title,
//   description, accessType ("free", or the catalogue's accessType), channelId, channels[] and channelIds[] (channel ids), primaryChannel,
//   paid, freeToWatch, bundleIds[], snippet{proxyThumbnail, publishedDate, thumbnails{maxres, medium, default}},
//   contentDetails{highMp4Url, mediumMp4Url, cyteroUrl, sourceUrl, duration (s)} (no mp4 URLs
//   when paid), source{uid:"cytero"}, category{uid, name} (the channel), episode{id, uid (both the
//   series uid), season, number, seriesUid} and series{VideoItem of the series} (episodes only),
//   parentUid (extras), liveEvent{ended, is247, start, end, type:"live"} (live events only),
//   ads{iabCategory, overrides{}}, hasSeries (a series with seasons)};
//   movies and series in lists add poster, proxyPoster, background, proxyBackground, releaseYear,
//   genres, mpaa, for series seasons[], and movieData{MovieData without videoData}.
//   Continue-watching items add progress{...record}.
// - MovieData: {id, uid, title, description, background, poster, proxyBackground, proxyPoster, releaseYear,
//   genres, mpaa, extras[uid], creators, directors, cast, seasons[], channelIds[], channels[] (channel ids)}.
// - Channel: {type:"channel", channelId, name, contentType (videos|movies|series|liveEvents),
//   artwork, artworkLinkUrl, thumbnail, showLogo, showArtwork, searchOptions, ads{enabled, frequency[], offsets[]}}.
//
// Auth (AuthApi)
//   POST   /v2/auth/login        body {email, password}  -> 200 {isSuccess:true, user, message}    AuthApi.login
//          wrong e-mail/password -> 401 {isSuccess:false, name:"wrongCredentials", code, message, msg}
//          expired password      -> 200 {isSuccess:false, name:"pwdExpired", code:"pwdExpired", message}
//   POST   /v2/auth/signup       body {email, password}  -> 200 {isSuccess:true, user}              AuthApi.signUp
//          e-mail taken -> 409 {name:"emailTaken", message}; bad input -> 400 {name:"invalidInput"}
//   POST   /v2/auth/anonymous    body {anonId}           -> 200 {isSuccess:true, user{..., anon{id}}} AuthApi.anonymousLogin
//   POST   /v2/auth/logout                               -> {success:true}                          AuthApi.logout
//   GET    /v2/sites/{ms}/devices/{deviceId}/login-code?deviceType=android_tv -> {code, deviceId} (a new code
//          on every call; the device's previous code stops working)                           AuthApi.getLoginCode
//   GET    /v2/sites/{ms}/devices/{deviceId}/login       -> {user} + Set-Cookie once the code was
//          entered; 404 {name:"codeNotEntered"} while pending, 404 {name:"noCode"} without a code  AuthApi.checkLoginCodeEntered
//   DELETE /v2/sites/{ms}/devices/{deviceId}/login       -> {success:true} (drops code and session) AuthApi.logoutByCode
//   user = {id, email, displayName, picture, verified, dob, firstName, lastName, gender, anon{id, null for a registered account}}
//
// Catalogue (CyteroApi)
//   GET /v2/sites/{ms}/consumer                           -> consumer object                 CyteroApi.getConsumer
//   GET /v2/sites/{ms}/channels                           -> [Channel]                       CyteroApi.getChannels
//   GET /v2/sites/{ms}/channels/{channelId}               -> Channel                         CyteroApi.getChannelDetails
//   GET /v2/sites/{ms}/directories/{dirId}                -> {id, template, site, channels[Channel], oldChannelIds[],
//                                                             showFeaturedInfo, showVideoInfo}  CyteroApi.getDirectoryChannels
//   GET /v2/categories/{categoryId}?featured=true|false   -> {contents[Channel], featured[{channel (channel id), data:VideoItem}]
//                                                             (empty when featured=false), playlists[{name, thumbnail, uid,
//                                                             items[{source, id, platforms{android{name:"cytero", id}}}]}]} CyteroApi.getCategoryContent
//       a channel of type "continue" (continue watching) is in contents for a signed-in account only
//   GET /v2/sites/{ms}/channels/{channelId}/videos?page=&size=      -> Page of VideoItem     CyteroApi.getVideos
//   GET /v2/sites/{ms}/channels/{channelId}/movies?page=&size=      -> Page of movies        CyteroApi.getChannelsMovies
//   GET /v2/sites/{ms}/channels/{channelId}/series?page=&size=      -> Page of series        CyteroApi.getChannelsSeries
//   GET /v2/sites/{ms}/channels/{channelId}/live-events?page=&size= -> Page of live events   CyteroApi.getLiveEvents
//   GET /v2/sites/{ms}/dynamic/{dynamicType}/{dynamicVideoType}?page=&size= -> Page          CyteroApi.getDynamicVideoItems
//       dynamicType: recent|recentAll|recentMovies (newest first), popular|popularMovies (most
//       progress records first), continue ([user] continue watching), watchList ([user] watch later);
//       dynamicVideoType: videos|movies|series|episodes|liveEvents|all (all = videos, movies, episodes)
//   GET /v2/sites/{ms}/videos/{uid}                       -> VideoItem (any uid)             CyteroApi.getVideo
//   GET /v2/sites/{ms}/videos/by-guid/{guid}              -> VideoItem (guid = "guid-"+uid)  CyteroApi.getVideoByGuid
//   GET /v2/sites/{ms}/movies/{uid}                       -> MovieData + videoData:VideoItem                CyteroApi.getMovie
//   GET /v2/sites/{ms}/movies/{uid}/extras                -> [VideoItem]                     CyteroApi.getMovieExtras
//   GET /v2/sites/{ms}/playlists/{playlistId}/videos      -> [VideoItem]                     CyteroApi.getPlaylistVideos
//   GET /v2/sites/{ms}/series/{uid}                       -> series (VideoItem + poster fields + seasons[{uid, number
//                                                             (position, from 0), season (from 1), title, episodeCount}])   CyteroApi.getSeries
//   GET /v2/sites/{ms}/series/{uid}/extras                -> [VideoItem]                     CyteroApi.getSeriesExtras
//   GET /v2/sites/{ms}/series/{uid}/seasons               -> {seasons[...]}                  SeriesApi.getSeasons
//   GET /v2/sites/{ms}/series/{uid}/seasons/{number}/episodes -> {episodes[VideoItem]}       CyteroApi.getEpisodes, SeriesApi.getEpisodes
//   POST /v2/videos/{videoUid}/gif  body {start, end, size} -> {result:"success", video_uid, filepath (a GIF URL),
//                                                             isProcessed:true, startTime, endTime} CyteroApi.createGif
//   GET /v2/client-info                                   -> {ip}                            CyteroApi.getClientInfo
//
// Live TV guide and schedule
//   GET  /v2/sites/{ms}/epg/{epgId}   (epgId: "epg-main", or the epg menu item's _id) -> {_id, id, adMob{android{adUnitId}},
//        hideChannelNumbers, showAllChannels, liveChannels[{_id, name, accessType, epg{stop, entries[{title, description,
//        start, stop, category}]}, thumbnails{light, dark}, lastViewed, siteOptions{channelNumber, categories[]}}],
//        categories[{_id, uid, name}]}; entries run from 2 h before to 12 h after the request time
//                                                             CyteroApi.loadEpg, EpgApiService.fetchEpg
//   POST /v2/sites/{ms}/epg/watched  body {channelId, source} [user] -> {success, channelId, lastViewed} EpgApiService.saveWatchedChannel
//   GET  /v2/sites/{ms}/live-schedule/{assetId}           -> {id, events[VideoItem]} (events of channel assetId,
//                                                             or all events when it is no event channel) LiveScheduleApi.getLiveEvents
//
// Search (SearchApi; searchBaseUrl = this server)
//   GET /v2/sites/{ms}/search/{type}?q=&page=&limit=      type: videos|movies|series|events|episodes; page 1-based,
//       limit default 20; case-insensitive match of q in title or description ->
//       {meta{total, page, limit, totalPages}, data[{uid, title, description, proxyThumbnail, freeToWatch, type, channelId,
//       (events) publishedDateTimestamp, ended, (episodes) seriesUid, season}]}
//                                                  SearchApi.searchVideos/searchMovies/searchSeries/searchEvents/searchEpisodes
//
// Play URLs (PlayUrlApi)
//   GET /v2/sites/{ms}/videos/{uid}/play-url              -> {success:true, url, type ("mp4", or "hls" for live events),
//       notCytero:false, paidAccess, bundleId, bundleIds, rentalIds[], productIds[], drmType:null, licenseUrl:null,
//       drmTokenAuthHeader:null, authToken:null}; a paid item the user has not bought ->
//       {success:false, url:null, paidAccess:false, bundleId, bundleIds, productIds}            PlayUrlApi.getVideoUrl
//   GET /v2/sites/{ms}/live-channels/{epgChannelId}/play-url -> {type:"stream", stream{url (HLS)}, bundleIds[]};
//       a geo-blocked channel -> 403 {code:121, name:"geoBlocked", message}                      PlayUrlApi.getPlayUrl
//   Media served: GET /media/video.mp4 (2 s MP4, Range supported), /media/audio.wav,
//       /media/live/{id}/index.m3u8 (live sliding window; a catalogue item with "captions" gets a multivariant
//       playlist of stream.m3u8 and an English captions rendition, captions.m3u8 of empty WebVTT segments), /media/live/{id}/seg-{n}.ts, /media/images/{name}.png|.gif
//
// Watch later, continue watching, library, progress [user]
//   GET    /v2/sites/{ms}/watch-later?pageSize=           -> [VideoItem] (newest added first)  WatchLaterApi.getWatchLater
//   POST   /v2/sites/{ms}/watch-later  body {contentId}   -> {success:true, contentId}; unknown uid 404 WatchLaterApi.addToWatchLater
//   DELETE /v2/sites/{ms}/watch-later/{contentId}         -> {success (was it there), contentId} WatchLaterApi.removeFromWatchLater
//   GET    /v2/sites/{ms}/continue-watching?page=&size=   -> Page of VideoItem + progress (unfinished, latest first)
//                                                                                              ContinueWatchingApi.getContinueWatching
//   GET    /v2/sites/{ms}/library/movies?page=&pageSize=  -> {items[movie], hasMore, page, total} (movies in watch later
//                                                             or with progress)                MyLibraryApi.getMyLibraryMovies
//   GET    /v2/sites/{ms}/library/series?page=&pageSize=  -> same for series (or their episodes) MyLibraryApi.getMyLibrarySeries
//   GET    /v2/sites/{ms}/progress                        -> {series[], video[], liveChannel[], movie[], episode[]} of records
//                                                             {id, progress, finished, updatedAt, site, type, userId, _id,
//                                                             createdAt, seriesId}            HistoryProgressRepository
//   GET    /v2/sites/{ms}/progress/{id}                   -> record, or 404                  HistoryProgressRepository
//   POST   /v2/sites/{ms}/progress  body {id, progress (s), finished?, type?} -> record (an episode also updates its
//                                                             series record)                   HistoryProgressRepository
//
// Subscriptions and purchases (CyteroApi; routes without {ms})
//   GET  /v2/bundles                                      -> [Bundle]                        CyteroApi.getBundles
//   GET  /v2/bundles/available[?coupon=]                  -> [Bundle] not held by the user; a coupon adds discountedPrice
//                                                             and discountedAnnualPrice; unknown coupon 404 {name:"invalidCoupon"}
//                                                             CyteroApi.getNonPurchasedSubscriptions(ForCoupon)
//   GET  /v2/bundles/purchased?page=                      -> {total_items, items[{_id, purchase{_id, name, description,
//                                                             isRecurring, status, availableTo, planType}, channels, type, price}]}
//                                                             (empty until subscribe is called) CyteroApi.getPurchasedBundles
//   POST /v2/subscriptions  body {bundleId, planType, gatewayData{receipt, signature}, videoUid, action} [user]
//                                                          -> {approvalLink, purchaseId, success:true} CyteroApi.subscribe
//   POST /v2/subscriptions/cancel  body {purchaseId} [user] -> {success:true} (status "cancelled") CyteroApi.unsubscribe
//   GET  /v2/subscriptions                                -> [{id, productId, title, description, price, annualPrice,
//                                                             trialDuration, trialDurationUnit, planType, paymentFrequency}]
//                                                             ExternalSubscriptionApi.getSubscriptions
//   Bundle = {_id, name, enabled, appPlatforms{android{productId}, android_tv{productId}}, bundlePaymentPlan{planType,
//             plans[{type}]}, amount, amountAnnual, [discountedPrice, discountedAnnualPrice], trialPeriod, trialDuration,
//             trialDurationUnit, description, channels[], type}
//
// Profile (CyteroApi)
//   POST  /v2/auth/password-reset  body {email}          -> {success, msg} (success:false for an unknown e-mail) CyteroApi.resetPassword
//   PUT   /v2/users/me/password  body {currentPassword, newPassword} [user] -> {success:true};
//         wrong current password 400 {success:false, name:"wrongPassword"}                   CyteroApi.changePassword
//   PUT   /v2/users/me/email  body {email, password} [user] -> {success:true, user}; wrong password 400, taken 409 CyteroApi.changeEmail
//   PATCH /v2/users/me  body {firstName, lastName, gender, dob} [user] -> {success:true, user} CyteroApi.changeUserDetails
//   GET   /v2/users/me [user]                             -> user
//
// Analytics (AnalyticsApi): POST /v2/analytics/{deviceType}/{ms}/{event}  body: as sent -> {success:true}
//   event: video-action (sendVideoActionAnalytics), live-channel-event (sendLiveChannelEventAnalytics),
//   live-channel-watch (sendLiveChannelWatchAnalytics), page-view (sendPageViewAnalytics), share (sendShareAnalytics),
//   time-watch (sendTimeWatchAnalytics). Recorded with the session's user id.
//
// Chat, mute, moments, consent
//   GET    /v2/sites/{ms}/chat/ban                        -> {isBanned, until? (ms)}          ChatBannedApi.isBanned
//   PATCH  /v2/sites/{ms}/chats/{chatId}  body {read, write, token} -> {success:true, chatId}  LiveChatApi.registerDevice
//   GET    /v2/sites/{ms}/muted-users [user]              -> [{id, ...as posted}]             MuteApiService.mutedUsers
//   POST   /v2/sites/{ms}/muted-users/{id} [user] (optional body, e.g. {name}) -> {success:true} MuteApiService.mute
//   DELETE /v2/sites/{ms}/muted-users/{id} [user]         -> {success (was muted)}            MuteApiService.unmute
//   GET    /v2/videos/{videoUid}/moments                  -> [{timestamp (ms), moments[{id, text}]}] MomentsApi.getMoments
//   POST   /v2/videos/{videoUid}/moments/{userId}  body {seconds, title} -> {id}             MomentsApi.addMoment
//   POST   /v2/ketch/{orgCode}/consent  body {propertyCode, environmentCode, identities}
//                                                          -> {purposes{targeted_advertising:true}} KetchApi.getStatus
//
// Pages: GET /pages/{name} -> small HTML page (tos, privacy, approved, ...).
// Test/operator routes (not used by the app)
//   POST   /stub/codes/{code}/enter?email=   marks a TV login code as entered by that user -> {success, deviceId, userId}
//   GET    /stub/analytics[?event=&userId=]  -> {count, events[{event, deviceType, site, userId, body, at}]}
//   DELETE /stub/analytics                   -> {success:true}
//   POST   /stub/bans?email=[&minutes=]      bans a user from chat (no minutes: for ever); DELETE /stub/bans?email= lifts it
//   GET    /stub/password-resets             -> [{email, at}]
//   GET    /stub/requests?prefix=[&method=]  -> [path?query] of the requests served so far whose path starts with prefix
//   POST   /stub/media-hold                  holds /media/video.mp4 answers until DELETE /stub/media-hold
//                                            (and, given a method, that used it)
// =============================================================================
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static final String COOKIE = "stub_sid";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Media media = new Media();
    private final List<Route> routes = new ArrayList<>();
    /** While held (POST /stub/media-hold), the MP4 is answered only once DELETE /stub/media-hold releases it, as over a slow network. */
    private volatile CountDownLatch mediaHold = new CountDownLatch(0);
    /** Every request served, as "METHOD path?query", in order (for GET /stub/requests). */
    private final List<String> requests = new ArrayList<>();

    // ---------------------------------------------------------------- lifecycle

    public static StubServer start(int port) throws IOException { return start(port, null); }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given catalogue file, or the bundled one when null. */
    public static StubServer start(int port, Path catalogue) throws IOException {
        return new StubServer(port, Store.load(catalogue));
    }

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        registerRoutes();
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public HttpServer httpServer() { return http; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.err.println("[stub] serving microsite '" + s.store.microsite + "' on " + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    interface Handler { Resp handle(Req r) throws Exception; }

    record Route(String method, Pattern pattern, List<String> names, Handler handler) {}

    record Resp(int status, String type, byte[] body, Map<String, String> headers) {}

    static final class HttpError extends RuntimeException {
        final int status; final JsonObject body;
        HttpError(int status, JsonObject body) { super(body.toString()); this.status = status; this.body = body; }
    }

    final class Req {
        final HttpExchange ex;
        final Map<String, String> path = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final long now = System.currentTimeMillis();
        final String base;
        final List<String> cookies = new ArrayList<>();
        String token;
        private JsonObject body;

        Req(HttpExchange ex) {
            this.ex = ex;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                query.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) for (String h : cookieHeaders) for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) token = kv[1];
            }
        }

        String p(String name) { return path.get(name); }

        String q(String name, String dflt) { String v = query.get(name); return v == null || v.isEmpty() ? dflt : v; }

        int qi(String name, int dflt) {
            try { return Integer.parseInt(q(name, String.valueOf(dflt))); }
            catch (NumberFormatException e) { throw new HttpError(400, err("invalidInput", "Query parameter " + name + " must be a number")); }
        }

        JsonObject body() throws IOException {
            if (body == null) {
                try { body = Store.read(ex.getRequestBody()); }
                catch (JsonParseException e) { throw new HttpError(400, err("invalidJson", "The request body is not JSON")); }
            }
            return body;
        }

        String b(String name) throws IOException { return Store.str(body(), name, null); }

        Store.User user() { return store.userBySession(token); }

        Store.User requireUser() {
            Store.User u = user();
            if (u == null) throw new HttpError(401, err("unauthorized", "Log in first"));
            return u;
        }

        void startSession(Store.User u) {
            token = store.newSession(u);
            cookies.add(COOKIE + "=" + token + "; Path=/; HttpOnly");
        }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private void route(String method, String template, Handler h) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuilder re = new StringBuilder();
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method, Pattern.compile(re.toString()), names, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = null;
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        synchronized (requests) { requests.add(ex.getRequestMethod() + " " + ex.getRequestURI()); }
        try {
            r = new Req(ex);
            resp = dispatch(r, method, path);
        } catch (HttpError e) {
            resp = json(e.status, e.body, r);
        } catch (Exception e) {
            e.printStackTrace();
            resp = json(500, err("serverError", String.valueOf(e)), r);
        }
        try {
            if (r != null) for (String c : r.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
            resp.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().set("Content-Type", resp.type());
            boolean head = "HEAD".equals(method);
            ex.sendResponseHeaders(resp.status(), head || resp.body().length == 0 ? -1 : resp.body().length);
            if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(resp.body()); }
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(Req r, String method, String path) throws Exception {
        boolean pathKnown = false;
        String m = "HEAD".equals(method) ? "GET" : method;
        for (Route route : routes) {
            Matcher matcher = route.pattern().matcher(path);
            if (!matcher.matches()) continue;
            pathKnown = true;
            if (!route.method().equals(m)) continue;
            for (int i = 0; i < route.names().size(); i++) r.path.put(route.names().get(i), decode(matcher.group(i + 1)));
            String ms = r.p("ms");
            if (ms != null && !ms.equals(store.microsite)) return json(404, err("siteNotFound", "No microsite " + ms), r);
            return route.handler().handle(r);
        }
        System.err.println("[stub] " + (pathKnown ? 405 : 404) + " no route for " + method + " " + path);
        return pathKnown ? json(405, err("methodNotAllowed", method + " is not served on " + path), r)
                : json(404, err("notFound", "No route for " + method + " " + path), r);
    }

    static JsonObject err(String name, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static HttpError notFound(String what) { return new HttpError(404, err("notFound", what + " not found")); }

    private Resp json(int status, JsonElement body, Req r) {
        String text = GSON.toJson(body);
        if (r != null) text = text.replace("{base}", r.base);
        return new Resp(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    private Resp ok(Req r, JsonElement body) { return json(200, body, r); }

    private static Resp bytes(String type, byte[] body) { return new Resp(200, type, body, Map.of()); }

    // ---------------------------------------------------------------- helpers on data

    private Store.Item item(String uid) {
        Store.Item it = store.items.get(uid);
        if (it == null) throw notFound("Item " + uid);
        return it;
    }

    private Store.Item item(String uid, String kind) {
        Store.Item it = item(uid);
        if (!it.kind.equals(kind)) throw notFound(kind + " " + uid);
        return it;
    }

    private JsonObject channel(String id) {
        JsonObject c = store.channels.get(id);
        if (c == null) throw notFound("Channel " + id);
        return c;
    }

    private JsonObject page(Req r, List<Store.Item> list, String sizeParam) {
        int size = Math.max(1, r.qi(sizeParam, 20)), page = Math.max(0, r.qi("page", 0));
        int from = Math.min(list.size(), page * size), to = Math.min(list.size(), from + size);
        JsonObject o = new JsonObject();
        o.addProperty("itemsPerPage", size);
        o.addProperty("page", page);
        o.addProperty("totalPages", (list.size() + size - 1) / size);
        o.addProperty("totalItems", list.size());
        o.add("items", store.itemsJson(list.subList(from, to), r.base, r.now));
        return o;
    }

    private List<Store.Item> watchLaterOf(Store.User u) {
        synchronized (store) {
            List<String> uids = new ArrayList<>(store.watchLater.getOrDefault(u.id, Set.of()));
            java.util.Collections.reverse(uids);
            List<Store.Item> out = new ArrayList<>();
            for (String uid : uids) if (store.items.containsKey(uid)) out.add(store.items.get(uid));
            return out;
        }
    }

    private List<JsonObject> progressOf(Store.User u) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            store.progress.getOrDefault(u.id, Map.of()).values().forEach(p -> out.add(p.deepCopy()));
            out.sort(Comparator.comparing((JsonObject p) -> p.get("updatedAt").getAsString()).reversed());
            return out;
        }
    }

    private List<Store.Item> continueWatching(Store.User u) {
        List<Store.Item> out = new ArrayList<>();
        for (JsonObject p : progressOf(u)) {
            Store.Item it = store.items.get(p.get("id").getAsString());
            if (it != null && !p.get("finished").getAsBoolean() && !"series".equals(it.kind)) out.add(it);
        }
        return out;
    }

    private List<Store.Item> ofKinds(Set<String> kinds) {
        List<Store.Item> out = new ArrayList<>();
        for (Store.Item i : store.items.values()) if (kinds.contains(i.kind)) out.add(i);
        return out;
    }

    private static Set<String> kindsFor(String dynamicVideoType) {
        return switch (dynamicVideoType) {
            case "videos" -> Set.of("video");
            case "movies" -> Set.of("movie");
            case "series" -> Set.of("series");
            case "episodes" -> Set.of("episode");
            case "liveEvents" -> Set.of("liveEvent");
            case "all", "any" -> Set.of("video", "movie", "episode");
            default -> throw notFound("Dynamic video type " + dynamicVideoType);
        };
    }

    private int popularity(String uid) {
        synchronized (store) {
            int n = 0;
            for (Map<String, JsonObject> m : store.progress.values()) if (m.containsKey(uid)) n++;
            return n;
        }
    }

    private JsonObject saveProgress(Store.User u, String id, String type, double seconds, boolean finished, String seriesId, long now) {
        synchronized (store) {
            Map<String, JsonObject> mine = store.progress.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
            JsonObject rec = mine.get(id);
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("_id", store.nextId("pr-"));
                rec.addProperty("id", id);
                rec.addProperty("createdAt", Store.date(now));
                mine.put(id, rec);
            }
            rec.addProperty("progress", seconds);
            rec.addProperty("finished", finished);
            rec.addProperty("updatedAt", Store.date(now));
            rec.addProperty("site", store.microsite);
            rec.addProperty("type", type);
            rec.addProperty("userId", u.id);
            rec.addProperty("seriesId", seriesId);
            return rec.deepCopy();
        }
    }

    private JsonObject searchEntry(Store.Item it, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", it.uid);
        o.addProperty("title", it.title());
        o.addProperty("description", it.description());
        o.addProperty("proxyThumbnail", Store.image(r.base, "thumb-" + it.uid));
        o.addProperty("freeToWatch", !it.paid());
        o.addProperty("type", it.kind);
        o.addProperty("channelId", it.channelId);
        if ("liveEvent".equals(it.kind)) {
            o.addProperty("publishedDateTimestamp", Store.eventStart(it, r.now));
            o.addProperty("ended", Store.eventEnd(it, r.now) <= r.now);
        }
        if ("episode".equals(it.kind)) {
            o.addProperty("seriesUid", it.seriesUid);
            o.addProperty("season", it.season);
        }
        return o;
    }

    private JsonObject epgJson(Req r, String id) {
        JsonObject epg = store.catalogue.getAsJsonObject("epg");
        Store.User u = r.user();
        Map<String, Long> viewed;
        synchronized (store) { viewed = u == null ? Map.of() : new LinkedHashMap<>(store.lastViewed.getOrDefault(u.id, Map.of())); }
        JsonObject o = new JsonObject();
        o.addProperty("_id", Store.str(epg, "id", id));
        o.addProperty("id", Store.str(epg, "id", id));
        o.add("adMob", epg.get("adMob"));
        o.add("hideChannelNumbers", epg.get("hideChannelNumbers"));
        o.add("showAllChannels", epg.get("showAllChannels"));
        JsonArray chans = new JsonArray();
        for (JsonObject c : store.liveChannels.values()) {
            String cid = Store.str(c, "_id", null);
            JsonObject lc = new JsonObject();
            lc.addProperty("_id", cid);
            lc.addProperty("name", Store.str(c, "name", cid));
            lc.addProperty("accessType", Store.str(c, "accessType", "free"));
            JsonArray entries = Store.guideEntries(c, r.now);
            JsonObject e = new JsonObject();
            e.addProperty("stop", entries.isEmpty() ? null : entries.get(entries.size() - 1).getAsJsonObject().get("stop").getAsString());
            e.add("entries", entries);
            lc.add("epg", e);
            lc.add("thumbnails", obj("light", Store.image(r.base, "logo-light-" + cid), "dark", Store.image(r.base, "logo-dark-" + cid)));
            lc.addProperty("lastViewed", viewed.containsKey(cid) ? Store.date(viewed.get(cid)) : null);
            JsonObject so = new JsonObject();
            so.add("channelNumber", c.get("channelNumber"));
            so.add("categories", Store.stringsArray(c.getAsJsonArray("categories")));
            lc.add("siteOptions", so);
            chans.add(lc);
        }
        o.add("liveChannels", chans);
        o.add("categories", epg.get("categories"));
        return o;
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        String site = "/v2/sites/{ms}";

        // Auth
        route("POST", "/v2/auth/login", r -> {
            Store.User u = store.userByEmail(r.b("email"));
            String password = r.b("password");
            if (u == null || u.password == null || !u.password.equals(password)) {
                JsonObject e = err("wrongCredentials", "Wrong e-mail or password");
                e.addProperty("isSuccess", false);
                e.addProperty("code", "wrongCredentials");
                return json(401, e, r);
            }
            if (u.pwdExpired) {
                JsonObject e = err("pwdExpired", "Your password has expired. Please reset it.");
                e.addProperty("isSuccess", false);
                e.addProperty("code", "pwdExpired");
                return ok(r, e);
            }
            r.startSession(u);
            return ok(r, obj("isSuccess", true, "user", Store.userJson(u), "message", "Logged in"));
        });
        route("POST", "/v2/auth/signup", r -> {
            String email = r.b("email"), password = r.b("password");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.length() < 6) {
                JsonObject e = err("invalidInput", "A valid e-mail and a password of at least 6 characters are needed");
                e.addProperty("isSuccess", false);
                return json(400, e, r);
            }
            Store.User u;
            synchronized (store) {
                if (store.userByEmail(email) != null) {
                    JsonObject e = err("emailTaken", "An account with this e-mail already exists");
                    e.addProperty("isSuccess", false);
                    return json(409, e, r);
                }
                u = store.createUser(email, password);
            }
            r.startSession(u);
            return ok(r, obj("isSuccess", true, "user", Store.userJson(u), "message", "Signed up"));
        });
        route("POST", "/v2/auth/anonymous", r -> {
            String anonId = r.b("anonId");
            if (anonId == null || anonId.isBlank()) return json(400, err("invalidInput", "anonId is required"), r);
            Store.User u = store.anonymousUser(anonId);
            r.startSession(u);
            return ok(r, obj("isSuccess", true, "user", Store.userJson(u), "message", "Logged in anonymously"));
        });
        route("POST", "/v2/auth/logout", r -> {
            boolean had;
            synchronized (store) { had = r.token != null && store.sessions.remove(r.token) != null; }
            r.cookies.add(COOKIE + "=; Path=/; Max-Age=0");
            return ok(r, obj("success", true, "hadSession", had));
        });
        route("GET", site + "/devices/{deviceId}/login-code", r ->
                ok(r, obj("code", store.loginCode(r.p("deviceId")), "deviceId", r.p("deviceId"), "deviceType", r.q("deviceType", "android_tv"))));
        route("GET", site + "/devices/{deviceId}/login", r -> {
            String[] entry;
            synchronized (store) { entry = store.codesByDevice.get(r.p("deviceId")); }
            if (entry == null) return json(404, err("noCode", "No login code was asked for this device"), r);
            if (entry[1] == null) return json(404, err("codeNotEntered", "The code has not been entered yet"), r);
            Store.User u = store.users.get(entry[1]);
            r.startSession(u);
            return ok(r, obj("user", Store.userJson(u)));
        });
        route("DELETE", site + "/devices/{deviceId}/login", r -> {
            synchronized (store) {
                store.codesByDevice.remove(r.p("deviceId"));
                if (r.token != null) store.sessions.remove(r.token);
            }
            r.cookies.add(COOKIE + "=; Path=/; Max-Age=0");
            return ok(r, obj("success", true));
        });

        // Catalogue
        route("GET", site + "/consumer", r -> ok(r, store.catalogue.getAsJsonObject("consumer")));
        route("GET", site + "/channels", r -> {
            JsonArray a = new JsonArray();
            store.channels.values().forEach(c -> a.add(store.channelJson(c, r.base)));
            return ok(r, a);
        });
        route("GET", site + "/channels/{channelId}", r -> ok(r, store.channelJson(channel(r.p("channelId")), r.base)));
        route("GET", site + "/directories/{dirId}", r -> {
            for (JsonElement e : store.catalogue.getAsJsonArray("directories")) {
                JsonObject d = e.getAsJsonObject();
                if (!r.p("dirId").equals(Store.str(d, "id", null))) continue;
                JsonObject o = d.deepCopy();
                o.addProperty("site", store.microsite);
                JsonArray chans = new JsonArray();
                for (JsonElement c : d.getAsJsonArray("channels")) chans.add(store.channelJson(channel(c.getAsString()), r.base));
                o.add("channels", chans);
                return ok(r, o);
            }
            throw notFound("Directory " + r.p("dirId"));
        });
        route("GET", "/v2/categories/{categoryId}", r -> {
            for (JsonElement e : store.catalogue.getAsJsonArray("categories")) {
                JsonObject cat = e.getAsJsonObject();
                if (!r.p("categoryId").equals(Store.str(cat, "id", null))) continue;
                JsonArray contents = new JsonArray(), featured = new JsonArray(), playlists = new JsonArray();
                Store.User viewer = r.user();
                for (JsonElement c : cat.getAsJsonArray("channels")) {
                    JsonObject ch = channel(c.getAsString());
                    // a continue-watching channel is listed to a signed-in account only
                    if ("continue".equals(Store.str(ch, "type", "channel")) && (viewer == null || viewer.anonId != null)) continue;
                    contents.add(store.channelJson(ch, r.base));
                }
                if (!"false".equals(r.q("featured", "true"))) for (JsonElement f : cat.getAsJsonArray("featured")) {
                    JsonObject fo = f.getAsJsonObject();
                    Store.Item it = item(Store.str(fo, "uid", null));
                    featured.add(obj("channel", channel(Store.str(fo, "channel", null)).get("channelId").getAsString(),
                            "data", store.itemsJson(List.of(it), r.base, r.now).get(0)));
                }
                for (JsonElement pid : cat.getAsJsonArray("playlists")) {
                    for (JsonElement pe : store.catalogue.getAsJsonArray("playlists")) {
                        JsonObject pl = pe.getAsJsonObject();
                        if (!pid.getAsString().equals(Store.str(pl, "uid", null))) continue;
                        JsonArray plItems = new JsonArray();
                        for (JsonElement ie : pl.getAsJsonArray("items")) {
                            Store.Item it = item(ie.getAsString());
                            plItems.add(obj("source", "cytero", "id", it.uid,
                                    "platforms", obj("android", obj("name", "cytero", "id", it.uid))));
                        }
                        playlists.add(obj("name", Store.str(pl, "name", ""), "uid", Store.str(pl, "uid", ""),
                                "thumbnail", Store.image(r.base, "playlist-" + Store.str(pl, "uid", "")), "items", plItems));
                    }
                }
                return ok(r, obj("contents", contents, "featured", featured, "playlists", playlists));
            }
            throw notFound("Category " + r.p("categoryId"));
        });
        for (String[] kind : new String[][]{{"videos", "video"}, {"movies", "movie"}, {"series", "series"}, {"live-events", "liveEvent"}}) {
            route("GET", site + "/channels/{channelId}/" + kind[0], r -> {
                channel(r.p("channelId"));
                List<Store.Item> list = store.itemsOfChannel(r.p("channelId"), kind[1]);
                if ("liveEvent".equals(kind[1])) list.sort(Comparator.comparingLong(i -> Store.eventStart(i, r.now)));
                else list = store.newestFirst(list, r.now);
                return ok(r, page(r, list, "size"));
            });
        }
        route("GET", site + "/dynamic/{dynamicType}/{dynamicVideoType}", r -> {
            Set<String> kinds = kindsFor(r.p("dynamicVideoType"));
            List<Store.Item> list;
            switch (r.p("dynamicType")) {
                case "recent", "recentAll", "recentMovies" -> list = store.newestFirst(ofKinds(kinds), r.now);
                case "popular", "popularMovies" -> {
                    list = new ArrayList<>(ofKinds(kinds));
                    list.sort(Comparator.comparingInt((Store.Item i) -> -popularity(i.uid)).thenComparing(Store.Item::title));
                }
                case "continue" -> list = continueWatching(r.requireUser());
                case "watchList" -> list = watchLaterOf(r.requireUser());
                default -> throw notFound("Dynamic type " + r.p("dynamicType"));
            }
            if (r.p("dynamicType").startsWith("continue") || r.p("dynamicType").equals("watchList")) list.removeIf(i -> !kinds.contains(i.kind));
            return ok(r, page(r, list, "size"));
        });
        route("GET", site + "/videos/{uid}", r -> ok(r, store.itemsJson(List.of(item(r.p("uid"))), r.base, r.now).get(0)));
        route("GET", site + "/videos/by-guid/{guid}", r -> {
            String guid = r.p("guid");
            if (!guid.startsWith("guid-")) throw notFound("Video with guid " + guid);
            return ok(r, store.itemsJson(List.of(item(guid.substring(5))), r.base, r.now).get(0));
        });
        route("GET", site + "/movies/{uid}", r -> ok(r, store.movieJson(item(r.p("uid"), "movie"), r.base, r.now)));
        route("GET", site + "/movies/{uid}/extras", r -> ok(r, store.itemsJson(store.extrasOf(item(r.p("uid"), "movie")), r.base, r.now)));
        route("GET", site + "/playlists/{playlistId}/videos", r -> {
            for (JsonElement pe : store.catalogue.getAsJsonArray("playlists")) {
                JsonObject pl = pe.getAsJsonObject();
                if (!r.p("playlistId").equals(Store.str(pl, "uid", null))) continue;
                List<Store.Item> list = new ArrayList<>();
                for (JsonElement ie : pl.getAsJsonArray("items")) list.add(item(ie.getAsString()));
                return ok(r, store.itemsJson(list, r.base, r.now));
            }
            throw notFound("Playlist " + r.p("playlistId"));
        });
        route("GET", site + "/series/{uid}", r -> ok(r, store.withShowFields(item(r.p("uid"), "series"), r.base, r.now)));
        route("GET", site + "/series/{uid}/extras", r -> ok(r, store.itemsJson(store.extrasOf(item(r.p("uid"), "series")), r.base, r.now)));
        route("GET", site + "/series/{uid}/seasons", r -> ok(r, obj("seasons", store.seasonsJson(item(r.p("uid"), "series")))));
        route("GET", site + "/series/{uid}/seasons/{season}/episodes", r -> {
            Store.Item s = item(r.p("uid"), "series");
            int season;
            try { season = Integer.parseInt(r.p("season")); } catch (NumberFormatException e) { throw notFound("Season " + r.p("season")); }
            List<Store.Item> eps = store.episodesOf(s.uid, store.seasonAt(s, season));
            if (eps.isEmpty()) throw notFound("Season " + season + " of " + s.uid);
            return ok(r, obj("episodes", store.itemsJson(eps, r.base, r.now)));
        });
        route("POST", "/v2/videos/{videoUid}/gif", r -> {
            Store.Item it = item(r.p("videoUid"));
            JsonObject b = r.body();
            int start = b.has("start") ? b.get("start").getAsInt() : 0, end = b.has("end") ? b.get("end").getAsInt() : start + 3;
            if (end <= start) return json(400, err("invalidInput", "end must be after start"), r);
            return ok(r, obj("result", "success", "video_uid", it.uid, "isProcessed", true, "startTime", start, "endTime", end,
                    "filepath", r.base + "/media/images/gif-" + it.uid + "-" + start + "-" + end + ".gif"));
        });
        route("GET", "/v2/client-info", r -> ok(r, obj("ip", r.ex.getRemoteAddress().getAddress().getHostAddress())));

        // Guide and schedule
        route("GET", site + "/epg/{epgId}", r -> {
            String id = r.p("epgId");
            boolean known = id.equals(Store.str(store.catalogue.getAsJsonObject("epg"), "id", null));
            for (JsonElement e : store.catalogue.getAsJsonObject("consumer").getAsJsonObject("layout").getAsJsonArray("leftMenu")) {
                JsonObject mi = e.getAsJsonObject();
                if ("epg".equals(Store.str(mi, "type", null)) && id.equals(Store.str(mi, "_id", null))) known = true;
            }
            if (!known) throw notFound("Guide " + id);
            return ok(r, epgJson(r, id));
        });
        route("POST", site + "/epg/watched", r -> {
            Store.User u = r.requireUser();
            String cid = r.b("channelId");
            if (cid == null || !store.liveChannels.containsKey(cid)) throw notFound("Live channel " + cid);
            synchronized (store) { store.lastViewed.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).put(cid, r.now); }
            return ok(r, obj("success", true, "channelId", cid, "lastViewed", Store.date(r.now)));
        });
        route("GET", site + "/live-schedule/{assetId}", r -> {
            List<Store.Item> events = ofKinds(Set.of("liveEvent"));
            if (events.stream().anyMatch(i -> i.channelId.equals(r.p("assetId")))) events.removeIf(i -> !i.channelId.equals(r.p("assetId")));
            events.sort(Comparator.comparingLong(i -> Store.eventStart(i, r.now)));
            return ok(r, obj("id", r.p("assetId"), "events", store.itemsJson(events, r.base, r.now)));
        });

        // Search
        route("GET", site + "/search/{type}", r -> {
            String kind = switch (r.p("type")) {
                case "videos" -> "video";
                case "movies" -> "movie";
                case "series" -> "series";
                case "events" -> "liveEvent";
                case "episodes" -> "episode";
                default -> throw notFound("Search type " + r.p("type"));
            };
            String q = r.q("q", "").toLowerCase(Locale.ROOT).trim();
            int limit = Math.max(1, r.qi("limit", 20)), page = Math.max(1, r.qi("page", 1));
            List<Store.Item> hits = new ArrayList<>();
            for (Store.Item it : store.newestFirst(ofKinds(Set.of(kind)), r.now)) {
                if (it.title().toLowerCase(Locale.ROOT).contains(q) || it.description().toLowerCase(Locale.ROOT).contains(q)) hits.add(it);
            }
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(hits.size(), page * limit); i++) data.add(searchEntry(hits.get(i), r));
            return ok(r, obj("meta", obj("total", hits.size(), "page", page, "limit", limit, "totalPages", (hits.size() + limit - 1) / limit),
                    "data", data));
        });

        // Play URLs
        route("GET", site + "/videos/{uid}/play-url", r -> {
            Store.Item it = item(r.p("uid"));
            if ("series".equals(it.kind)) return json(400, err("notPlayable", "A series has no play URL; play an episode"), r);
            List<String> bundleIds = store.bundleIdsOf(it);
            List<String> productIds = new ArrayList<>();
            for (String b : bundleIds) if (store.bundles.containsKey(b)) productIds.add(Store.str(store.bundles.get(b), "productId", null));
            boolean access = !it.paid() || bundleIds.stream().anyMatch(store.ownedBundles(r.user(), r.now)::contains);
            JsonObject o = new JsonObject();
            o.addProperty("notCytero", false);
            o.addProperty("paidAccess", access && it.paid());
            o.addProperty("bundleId", bundleIds.isEmpty() ? null : bundleIds.get(0));
            o.add("bundleIds", Store.strings(bundleIds));
            o.add("productIds", Store.strings(access ? List.of() : productIds));
            o.add("rentalIds", new JsonArray());
            for (String k : new String[]{"drmType", "licenseUrl", "drmTokenAuthHeader", "authToken"}) o.addProperty(k, (String) null);
            if (!access) {
                o.addProperty("success", false);
                o.addProperty("url", (String) null);
                o.addProperty("type", (String) null);
                o.addProperty("message", "This video needs one of the bundles " + bundleIds);
            } else {
                boolean live = "liveEvent".equals(it.kind);
                o.addProperty("success", true);
                o.addProperty("url", live ? r.base + "/media/live/" + it.uid + "/index.m3u8" : r.base + "/media/video.mp4?v=" + it.uid);
                o.addProperty("type", live ? "hls" : "mp4");
            }
            return ok(r, o);
        });
        route("GET", site + "/live-channels/{epgChannelId}/play-url", r -> {
            JsonObject c = store.liveChannels.get(r.p("epgChannelId"));
            if (c == null) throw notFound("Live channel " + r.p("epgChannelId"));
            if (c.has("geoBlocked") && c.get("geoBlocked").getAsBoolean()) {
                JsonObject e = err("geoBlocked", "This channel is not available in your region");
                e.addProperty("code", 121);
                return json(403, e, r);
            }
            return ok(r, obj("type", "stream", "stream", obj("url", r.base + "/media/live/" + r.p("epgChannelId") + "/index.m3u8"),
                    "bundleIds", Store.stringsArray(c.getAsJsonArray("bundleIds"))));
        });
        route("GET", "/media/video.mp4", r -> {
            mediaHold.await();
            return rangeResp(r, "video/mp4", media.mp4);
        });
        route("POST", "/stub/media-hold", r -> {
            mediaHold = new CountDownLatch(1);
            return ok(r, obj("success", true));
        });
        route("DELETE", "/stub/media-hold", r -> {
            mediaHold.countDown();
            return ok(r, obj("success", true));
        });
        route("GET", "/media/audio.wav", r -> bytes("audio/wav", media.wav));
        route("GET", "/media/live/{id}/index.m3u8", r -> {
            if (!store.liveChannels.containsKey(r.p("id")) && !store.items.containsKey(r.p("id"))) throw notFound("Stream " + r.p("id"));
            Store.Item item = store.items.get(r.p("id"));
            String list = item != null && item.raw.has("captions") ? Media.LIVE_WITH_CAPTIONS : Media.livePlaylist(r.now);
            return new Resp(200, "application/vnd.apple.mpegurl", list.getBytes(StandardCharsets.UTF_8),
                    Map.of("Cache-Control", "no-cache"));
        });
        route("GET", "/media/live/{id}/{segment}", r -> {
            String list = r.p("segment").equals("stream.m3u8") ? Media.livePlaylist(r.now)
                    : r.p("segment").equals("captions.m3u8") ? Media.livePlaylist(r.now).replace(".ts", ".vtt") : null;
            if (list != null) return new Resp(200, "application/vnd.apple.mpegurl", list.getBytes(StandardCharsets.UTF_8), Map.of("Cache-Control", "no-cache"));
            if (r.p("segment").matches("seg-\\d+\\.vtt")) return bytes("text/vtt", "WEBVTT\n".getBytes(StandardCharsets.UTF_8));
            if (!r.p("segment").matches("seg-\\d+\\.ts")) throw notFound("Segment " + r.p("segment"));
            return bytes("video/mp2t", media.segment);
        });
        route("GET", "/media/images/{file}", r -> {
            Matcher m = Pattern.compile("([\\w.-]+)\\.(png|gif)").matcher(r.p("file"));
            if (!m.matches()) throw notFound("Image " + r.p("file"));
            return bytes("image/" + m.group(2), media.image(m.group(1), m.group(2)));
        });
        route("GET", "/pages/{name}", r -> new Resp(200, "text/html; charset=utf-8",
                ("<html><body><h1>" + r.p("name").replaceAll("[^\\w.-]", "") + "</h1><p>Stand-in page of the stub server.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8), Map.of()));

        // Watch later, continue watching, library, progress
        route("GET", site + "/watch-later", r -> {
            List<Store.Item> list = watchLaterOf(r.requireUser());
            int size = r.qi("pageSize", 100);
            return ok(r, store.itemsJson(list.subList(0, Math.min(Math.max(size, 0), list.size())), r.base, r.now));
        });
        route("POST", site + "/watch-later", r -> {
            Store.User u = r.requireUser();
            String id = r.b("contentId");
            if (id == null) return json(400, err("invalidInput", "contentId is required"), r);
            item(id);
            synchronized (store) {
                Set<String> set = store.watchLater.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
                set.remove(id);
                set.add(id);
            }
            return ok(r, obj("success", true, "contentId", id));
        });
        route("DELETE", site + "/watch-later/{contentId}", r -> {
            Store.User u = r.requireUser();
            boolean removed;
            synchronized (store) { removed = store.watchLater.getOrDefault(u.id, new LinkedHashSet<>()).remove(r.p("contentId")); }
            return ok(r, obj("success", removed, "contentId", r.p("contentId")));
        });
        route("GET", site + "/continue-watching", r -> {
            Store.User u = r.requireUser();
            JsonObject pageJson = page(r, continueWatching(u), "size");
            Map<String, JsonObject> recs = new LinkedHashMap<>();
            for (JsonObject p : progressOf(u)) recs.put(p.get("id").getAsString(), p);
            for (JsonElement e : pageJson.getAsJsonArray("items")) {
                JsonObject o = e.getAsJsonObject();
                o.add("progress", recs.get(o.get("uid").getAsString()));
            }
            return ok(r, pageJson);
        });
        for (String[] lib : new String[][]{{"movies", "movie"}, {"series", "series"}}) {
            route("GET", site + "/library/" + lib[0], r -> {
                Store.User u = r.requireUser();
                Set<String> uids = new LinkedHashSet<>();
                for (Store.Item i : watchLaterOf(u)) uids.add(i.uid);
                for (JsonObject p : progressOf(u)) uids.add(p.get("id").getAsString());
                List<Store.Item> list = new ArrayList<>();
                Set<String> seen = new LinkedHashSet<>();
                for (String uid : uids) {
                    Store.Item it = store.items.get(uid);
                    if (it == null) continue;
                    if ("episode".equals(it.kind)) it = store.items.get(it.seriesUid);
                    if (it.kind.equals(lib[1]) && seen.add(it.uid)) list.add(it);
                }
                int size = Math.max(1, r.qi("pageSize", 20)), page = Math.max(0, r.qi("page", 0));
                int from = Math.min(list.size(), page * size), to = Math.min(list.size(), from + size);
                return ok(r, obj("items", store.itemsJson(list.subList(from, to), r.base, r.now), "hasMore", to < list.size(),
                        "page", page, "total", list.size()));
            });
        }
        route("GET", site + "/progress", r -> {
            JsonObject o = new JsonObject();
            for (String t : new String[]{"series", "video", "liveChannel", "movie", "episode"}) o.add(t, new JsonArray());
            for (JsonObject p : progressOf(r.requireUser())) {
                JsonArray a = o.getAsJsonArray(p.get("type").getAsString());
                if (a != null) a.add(p);
            }
            return ok(r, o);
        });
        route("GET", site + "/progress/{id}", r -> {
            for (JsonObject p : progressOf(r.requireUser())) if (p.get("id").getAsString().equals(r.p("id"))) return ok(r, p);
            throw notFound("Progress of " + r.p("id"));
        });
        route("POST", site + "/progress", r -> {
            Store.User u = r.requireUser();
            JsonObject b = r.body();
            String id = Store.str(b, "id", null);
            if (id == null || !b.has("progress")) return json(400, err("invalidInput", "id and progress are required"), r);
            double seconds = b.get("progress").getAsDouble();
            String type;
            Store.Item it = store.items.get(id);
            if (it != null) type = switch (it.kind) { case "extra" -> "video"; case "liveEvent" -> "video"; default -> it.kind; };
            else if (store.liveChannels.containsKey(id)) type = "liveChannel";
            else throw notFound("Item " + id);
            type = Store.str(b, "type", type);
            boolean finished = b.has("finished") ? b.get("finished").getAsBoolean()
                    : it != null && it.raw.has("duration") && seconds >= 0.95 * it.raw.get("duration").getAsDouble();
            JsonObject rec = saveProgress(u, id, type, seconds, finished, it == null ? null : it.seriesUid, r.now);
            if (it != null && it.seriesUid != null) saveProgress(u, it.seriesUid, "series", seconds, false, it.seriesUid, r.now);
            return ok(r, rec);
        });

        // Subscriptions
        route("GET", "/v2/bundles", r -> {
            JsonArray a = new JsonArray();
            store.bundles.values().forEach(b -> a.add(store.bundleJson(b, null)));
            return ok(r, a);
        });
        route("GET", "/v2/bundles/available", r -> {
            String coupon = r.q("coupon", null);
            Double discount = null;
            if (coupon != null) {
                JsonObject coupons = store.catalogue.getAsJsonObject("coupons");
                if (coupons == null || !coupons.has(coupon.toUpperCase(Locale.ROOT))) return json(404, err("invalidCoupon", "Unknown coupon " + coupon), r);
                discount = coupons.get(coupon.toUpperCase(Locale.ROOT)).getAsDouble();
            }
            Set<String> owned = store.ownedBundles(r.user(), r.now);
            JsonArray a = new JsonArray();
            for (JsonObject b : store.bundles.values()) if (!owned.contains(Store.str(b, "_id", null))) a.add(store.bundleJson(b, discount));
            return ok(r, a);
        });
        route("GET", "/v2/bundles/purchased", r -> {
            List<JsonObject> mine;
            synchronized (store) { mine = new ArrayList<>(store.purchasesOf(r.user())); }
            int size = 20, page = Math.max(0, r.qi("page", 0));
            JsonArray items = new JsonArray();
            for (int i = page * size; i < Math.min(mine.size(), page * size + size); i++) {
                JsonObject p = mine.get(i);
                JsonObject b = store.bundles.get(p.get("bundleId").getAsString());
                JsonObject purchase = new JsonObject();
                purchase.add("_id", p.get("_id"));
                purchase.addProperty("name", Store.str(b, "name", null));
                purchase.addProperty("description", Store.str(b, "description", null));
                for (String k : new String[]{"isRecurring", "status", "availableTo", "planType"}) purchase.add(k, p.get(k));
                boolean annual = "annual".equalsIgnoreCase(Store.str(p, "planType", null));
                items.add(obj("_id", Store.str(b, "_id", null), "purchase", purchase, "channels", b.get("channels"),
                        "type", Store.str(b, "type", null), "price", Store.str(b, annual ? "amountAnnual" : "amount", null)));
            }
            return ok(r, obj("total_items", mine.size(), "items", items));
        });
        route("POST", "/v2/subscriptions", r -> {
            Store.User u = r.requireUser();
            String bundleId = r.b("bundleId");
            if (bundleId == null || !store.bundles.containsKey(bundleId)) throw notFound("Bundle " + bundleId);
            String plan = Store.str(r.body(), "planType", "monthly");
            if (store.ownedBundles(u, r.now).contains(bundleId)) return json(409, err("alreadyPurchased", "The bundle is already purchased"), r);
            JsonObject p = new JsonObject();
            p.addProperty("_id", store.nextId("p-"));
            p.addProperty("bundleId", bundleId);
            p.addProperty("planType", plan);
            p.addProperty("status", "active");
            p.addProperty("isRecurring", true);
            p.addProperty("availableTo", Store.date(r.now + ("annual".equalsIgnoreCase(plan) ? 365L : 30L) * 86_400_000L));
            p.addProperty("videoUid", r.b("videoUid"));
            p.addProperty("action", r.b("action"));
            p.add("gatewayData", r.body().get("gatewayData"));
            synchronized (store) { store.purchasesOf(u).add(p); }
            return ok(r, obj("success", true, "purchaseId", p.get("_id").getAsString(),
                    "approvalLink", r.base + "/pages/approved?purchase=" + p.get("_id").getAsString()));
        });
        route("POST", "/v2/subscriptions/cancel", r -> {
            Store.User u = r.requireUser();
            String id = r.b("purchaseId");
            synchronized (store) {
                for (JsonObject p : store.purchasesOf(u)) {
                    if (p.get("_id").getAsString().equals(id)) {
                        p.addProperty("status", "cancelled");
                        p.addProperty("isRecurring", false);
                        return ok(r, obj("success", true, "purchaseId", id));
                    }
                }
            }
            throw notFound("Purchase " + id);
        });
        route("GET", "/v2/subscriptions", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : store.bundles.values()) {
                a.add(obj("id", Store.str(b, "_id", ""), "productId", Store.str(b, "productId", ""), "title", Store.str(b, "name", ""),
                        "description", Store.str(b, "description", ""), "price", Store.str(b, "amount", ""),
                        "annualPrice", Store.str(b, "amountAnnual", ""), "trialDuration", b.get("trialDuration").getAsInt(),
                        "trialDurationUnit", Store.str(b, "trialDurationUnit", ""), "planType", "MONTHLY", "paymentFrequency", "RECURRING"));
            }
            return ok(r, a);
        });

        // Profile
        route("POST", "/v2/auth/password-reset", r -> {
            String email = r.b("email");
            Store.User u = store.userByEmail(email);
            if (u == null) return ok(r, obj("success", false, "msg", "No account with the e-mail " + email));
            synchronized (store) { store.passwordResets.add(obj("email", u.email, "at", Store.date(r.now))); }
            return ok(r, obj("success", true, "msg", "We sent a link to reset your password to " + u.email));
        });
        route("PUT", "/v2/users/me/password", r -> {
            Store.User u = r.requireUser();
            String current = r.b("currentPassword"), next = r.b("newPassword");
            if (u.password == null || !u.password.equals(current)) return json(400, withFailure(err("wrongPassword", "The current password is wrong")), r);
            if (next == null || next.length() < 6) return json(400, withFailure(err("invalidInput", "The new password needs at least 6 characters")), r);
            synchronized (store) { u.password = next; u.pwdExpired = false; }
            return ok(r, obj("success", true));
        });
        route("PUT", "/v2/users/me/email", r -> {
            Store.User u = r.requireUser();
            String email = r.b("email");
            if (u.password == null || !u.password.equals(r.b("password"))) return json(400, withFailure(err("wrongPassword", "The password is wrong")), r);
            if (email == null || !email.contains("@")) return json(400, withFailure(err("invalidInput", "A valid e-mail is needed")), r);
            synchronized (store) {
                Store.User other = store.userByEmail(email);
                if (other != null && other != u) return json(409, withFailure(err("emailTaken", "An account with this e-mail already exists")), r);
                u.email = email;
            }
            return ok(r, obj("success", true, "user", Store.userJson(u)));
        });
        route("PATCH", "/v2/users/me", r -> {
            Store.User u = r.requireUser();
            JsonObject b = r.body();
            synchronized (store) {
                if (b.has("firstName")) u.firstName = Store.str(b, "firstName", null);
                if (b.has("lastName")) u.lastName = Store.str(b, "lastName", null);
                if (b.has("gender")) u.gender = Store.str(b, "gender", null);
                if (b.has("dob")) u.dob = Store.str(b, "dob", null);
            }
            return ok(r, obj("success", true, "user", Store.userJson(u)));
        });
        route("GET", "/v2/users/me", r -> ok(r, Store.userJson(r.requireUser())));

        // Analytics
        Set<String> events = Set.of("video-action", "live-channel-event", "live-channel-watch", "page-view", "share", "time-watch");
        route("POST", "/v2/analytics/{deviceType}/{ms}/{event}", r -> {
            if (!events.contains(r.p("event"))) throw notFound("Analytics event " + r.p("event"));
            Store.User u = r.user();
            JsonObject rec = obj("event", r.p("event"), "deviceType", r.p("deviceType"), "site", r.p("ms"),
                    "userId", u == null ? null : u.id, "body", r.body(), "at", Store.date(r.now));
            synchronized (store) { store.analytics.add(rec); }
            return ok(r, obj("success", true));
        });
        route("GET", "/stub/analytics", r -> {
            JsonArray a = new JsonArray();
            synchronized (store) {
                for (JsonObject e : store.analytics) {
                    if (r.q("event", null) != null && !r.q("event", null).equals(Store.str(e, "event", null))) continue;
                    if (r.q("userId", null) != null && !r.q("userId", null).equals(Store.str(e, "userId", null))) continue;
                    a.add(e);
                }
            }
            return ok(r, obj("count", a.size(), "events", a));
        });
        route("DELETE", "/stub/analytics", r -> {
            synchronized (store) { store.analytics.clear(); }
            return ok(r, obj("success", true));
        });

        // Chat, mute, moments, consent
        route("GET", site + "/chat/ban", r -> {
            Store.User u = r.user();
            Long until;
            synchronized (store) { until = u == null ? null : store.bans.get(u.id); }
            boolean banned = until != null && (until == 0 || until > r.now);
            return ok(r, banned && until != 0 ? obj("isBanned", true, "until", until) : obj("isBanned", banned));
        });
        route("PATCH", site + "/chats/{chatId}", r -> {
            JsonObject b = r.body();
            if (Store.str(b, "token", null) == null) return json(400, err("invalidInput", "token is required"), r);
            Store.User u = r.user();
            synchronized (store) {
                store.chatDevices.add(obj("chatId", r.p("chatId"), "userId", u == null ? null : u.id, "request", b, "at", Store.date(r.now)));
            }
            return ok(r, obj("success", true, "chatId", r.p("chatId")));
        });
        route("GET", site + "/muted-users", r -> {
            Store.User u = r.requireUser();
            JsonArray a = new JsonArray();
            synchronized (store) { store.muted.getOrDefault(u.id, Map.of()).values().forEach(a::add); }
            return ok(r, a);
        });
        route("POST", site + "/muted-users/{id}", r -> {
            Store.User u = r.requireUser();
            JsonObject rec = r.body().deepCopy();
            rec.addProperty("id", r.p("id"));
            synchronized (store) { store.muted.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).put(r.p("id"), rec); }
            return ok(r, obj("success", true));
        });
        route("DELETE", site + "/muted-users/{id}", r -> {
            Store.User u = r.requireUser();
            boolean removed;
            synchronized (store) { removed = store.muted.getOrDefault(u.id, new LinkedHashMap<>()).remove(r.p("id")) != null; }
            return ok(r, obj("success", removed));
        });
        route("GET", "/v2/videos/{videoUid}/moments", r -> {
            item(r.p("videoUid"));
            Map<Long, JsonArray> byTime = new java.util.TreeMap<>();
            synchronized (store) {
                for (JsonObject m : store.moments.getOrDefault(r.p("videoUid"), List.of())) {
                    byTime.computeIfAbsent(m.get("seconds").getAsLong(), k -> new JsonArray())
                            .add(obj("id", m.get("id").getAsString(), "text", m.get("text").getAsString()));
                }
            }
            JsonArray a = new JsonArray();
            byTime.forEach((t, list) -> a.add(obj("timestamp", t * 1000, "moments", list)));
            return ok(r, a);
        });
        route("POST", "/v2/videos/{videoUid}/moments/{userId}", r -> {
            item(r.p("videoUid"));
            JsonObject b = r.body();
            if (!b.has("seconds") || Store.str(b, "title", null) == null) return json(400, err("invalidInput", "seconds and title are required"), r);
            String id = store.nextId("mo-");
            synchronized (store) {
                store.moments.computeIfAbsent(r.p("videoUid"), k -> new ArrayList<>()).add(obj("id", id, "userId", r.p("userId"),
                        "seconds", b.get("seconds").getAsLong(), "text", Store.str(b, "title", "")));
            }
            return ok(r, obj("id", id));
        });
        route("POST", "/v2/ketch/{orgCode}/consent", r -> {
            JsonObject b = r.body();
            if (Store.str(b, "propertyCode", null) == null) return json(400, err("invalidInput", "propertyCode is required"), r);
            return ok(r, obj("purposes", obj("targeted_advertising", true)));
        });

        // Test/operator routes
        route("POST", "/stub/codes/{code}/enter", r -> {
            Store.User u = store.userByEmail(r.q("email", null));
            if (u == null) throw notFound("User " + r.q("email", null));
            synchronized (store) {
                String device = store.deviceForCode(r.p("code"));
                if (device == null) throw notFound("Code " + r.p("code"));
                store.codesByDevice.get(device)[1] = u.id;
                return ok(r, obj("success", true, "deviceId", device, "userId", u.id));
            }
        });
        route("POST", "/stub/bans", r -> {
            Store.User u = store.userByEmail(r.q("email", null));
            if (u == null) throw notFound("User " + r.q("email", null));
            int minutes = r.qi("minutes", 0);
            long until = minutes <= 0 ? 0 : r.now + minutes * 60_000L;
            synchronized (store) { store.bans.put(u.id, until); }
            return ok(r, obj("success", true, "userId", u.id, "until", until == 0 ? null : Store.date(until)));
        });
        route("DELETE", "/stub/bans", r -> {
            Store.User u = store.userByEmail(r.q("email", null));
            if (u == null) throw notFound("User " + r.q("email", null));
            synchronized (store) { store.bans.remove(u.id); }
            return ok(r, obj("success", true));
        });
        route("GET", "/stub/requests", r -> {
            JsonArray a = new JsonArray();
            String prefix = r.q("prefix", "/");
            String method = r.q("method", null);
            synchronized (requests) {
                for (String request : requests) {
                    String uri = request.substring(request.indexOf(' ') + 1);
                    if (uri.startsWith(prefix) && (method == null || request.startsWith(method + " "))) a.add(uri);
                }
            }
            return ok(r, a);
        });
        route("GET", "/stub/password-resets", r -> {
            JsonArray a = new JsonArray();
            synchronized (store) { store.passwordResets.forEach(a::add); }
            return ok(r, a);
        });
    }

    private static JsonObject withFailure(JsonObject e) {
        e.addProperty("success", false);
        return e;
    }

    /** Serves a byte array, honouring a single "Range: bytes=a-b" request. */
    private static Resp rangeResp(Req r, String type, byte[] data) {
        String range = r.ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return new Resp(200, type, data, Map.of("Accept-Ranges", "bytes"));
        }
        int from, to;
        if (m.group(1).isEmpty()) { from = Math.max(0, data.length - Integer.parseInt(m.group(2))); to = data.length - 1; }
        else { from = Integer.parseInt(m.group(1)); to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2))); }
        if (from >= data.length || from > to) {
            return new Resp(416, type, new byte[0], Map.of("Content-Range", "bytes */" + data.length));
        }
        byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
        return new Resp(206, type, part, Map.of("Accept-Ranges", "bytes", "Content-Range", "bytes " + from + "-" + to + "/" + data.length));
    }
}
