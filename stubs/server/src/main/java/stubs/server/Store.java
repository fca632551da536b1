// Stand-in for the app's back-end REST API (not the real service): the sample catalogue and all
// per-user state (accounts, sessions, TV codes, watch later, progress, purchases, moments, mutes,
// bans, analytics), kept in memory, and the builders that turn catalogue entries into the JSON
// shapes the app reads. Times in the guide and in live events are offsets from "now".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds an in-memory back end from one parsed catalogue object and serves it as the JSON the app
 * reads. The constructor indexes channels, items (videos, movies with their extras, series with
 * generated episodes and extras, live events), guide channels, bundles and seed users, all in
 * catalogue order. Per-user state lives in maps guarded by this Store's monitor, which the
 * synchronized methods take. The builders layer on each other: videoItem is the base shape,
 * withShowFields adds poster and season fields plus a showData block, and movieJson wraps showData
 * around withShowFields. Dates come from a "now" argument, so published, event and guide times
 * move with the clock.
 */
final class Store {
    /**
     * ISO-8601 in UTC with milliseconds and a literal Z; epoch 0 formats as
     * "1970-01-01T00:00:00.000Z".
     */
    static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** One playable or listable thing of the catalogue, addressed by uid. */
    static final class Item {
        /**
         * uid is the key in items, so a later item with the same uid replaces an earlier one;
         * itemsOfChannel calls equals on channelId and kind, so every item needs both.
         */
        final String uid, kind, channelId; // kind: video, movie, series, episode, extra, liveEvent
        /**
         * For episodes and extras this is a deep copy with defaults filled in; for every other
         * kind it is the catalogue's own object.
         */
        final JsonObject raw;
        /**
         * seriesUid is set only on episodes and parentUid only on extras; season is the
         * catalogue's season number and number the episode's 1-based position in that season.
         */
        String seriesUid, parentUid;
        int season, number;

        Item(String uid, String kind, String channelId, JsonObject raw) {
            this.uid = uid; this.kind = kind; this.channelId = channelId; this.raw = raw;
        }

        String title() { return str(raw, "title", ""); }
        String description() { return str(raw, "description", ""); }
        /**
         * A missing "paid" key counts as free.
         */
        boolean paid() { return raw.has("paid") && raw.get("paid").getAsBoolean(); }
    }

    static final class User {
        final String id;
        /**
         * anonId is set only on users made by anonymousUser; the seed users and createUser leave
         * it null.
         */
        String email, password, firstName, lastName, gender, dob, anonId;
        boolean verified, pwdExpired;
        User(String id) { this.id = id; }
    }

    final JsonObject catalogue;
    final String microsite;
    /**
     * Linked maps keep catalogue order, which every list built from them follows.
     */
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, Item> items = new LinkedHashMap<>();
    final Map<String, JsonObject> liveChannels = new LinkedHashMap<>();
    final Map<String, JsonObject> bundles = new LinkedHashMap<>();

    // State, guarded by synchronizing on this Store.
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();        // token -> user id
    final Map<String, String[]> codesByDevice = new LinkedHashMap<>(); // deviceId -> {code, userId}
    /**
     * Keyed by user id; the constructor seeds it from a user's optional "watchLater" uids.
     */
    final Map<String, Set<String>> watchLater = new LinkedHashMap<>();
    final Map<String, Map<String, JsonObject>> progress = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> purchases = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> lastViewed = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> moments = new LinkedHashMap<>();
    /**
     * Keyed by user id, then by the muted user's "id".
     */
    final Map<String, Map<String, JsonObject>> muted = new LinkedHashMap<>();
    final Map<String, Long> bans = new LinkedHashMap<>();               // user id -> until (ms), 0 = forever
    final List<JsonObject> analytics = new ArrayList<>();
    final List<JsonObject> chatDevices = new ArrayList<>();
    final List<JsonObject> passwordResets = new ArrayList<>();
    /**
     * Shared by createUser, anonymousUser and nextId; incrementAndGet makes the first id 1001, so
     * the first new account is "u-1001".
     */
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    /**
     * The catalogue must hold every array read here: getAsJsonArray gives null for a missing key,
     * and the for-each over it then throws.
     */
    Store(JsonObject catalogue) {
        this.catalogue = catalogue;
        // str accepts a null object, so a missing "consumer" block also falls back to "demo".
        this.microsite = str(catalogue.getAsJsonObject("consumer"), "microsite", "demo");
        for (JsonElement e : catalogue.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            channels.put(str(c, "channelId", null), c);
        }
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            add(new Item(str(v, "uid", null), "video", str(v, "channelId", null), v));
        }
        for (JsonElement e : catalogue.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            // Each movie's extras are added straight after it, so they follow it in item order.
            Item movie = add(new Item(str(m, "uid", null), "movie", str(m, "channelId", null), m));
            addExtras(movie);
        }
        for (JsonElement e : catalogue.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            Item series = add(new Item(str(s, "uid", null), "series", str(s, "channelId", null), s));
            addExtras(series);
            for (JsonElement se : s.getAsJsonArray("seasons")) {
                JsonObject season = se.getAsJsonObject();
                // n is the catalogue's season number; i counts the season's episodes from 1 in
                // catalogue order.
                int n = season.get("number").getAsInt(), i = 0;
                for (JsonElement ee : season.getAsJsonArray("episodes")) {
                    // Copied so the added uid and defaults never touch the series' own season
                    // data, which seasonsJson reads later.
                    JsonObject ep = ee.getAsJsonObject().deepCopy();
                    i++;
                    // For series "s1", the third episode of season 2 gets "s1-2-3".
                    String uid = series.uid + "-" + n + "-" + i;
                    ep.addProperty("uid", uid);
                    // Default age: series daysAgo 100, season 2, episode 3 gives 100 - 14 - 3 =
                    // 83, so later episodes count as newer; an episode without daysAgo needs the
                    // series to have one, or get() returns null and this throws.
                    if (!ep.has("daysAgo")) ep.addProperty("daysAgo", s.get("daysAgo").getAsInt() - n * 7 - i);
                    if (!ep.has("description")) ep.addProperty("description", "Season " + n + ", episode " + i + " of " + series.title() + ".");
                    // Episodes always take the series' channel, whatever their own JSON says.
                    Item item = add(new Item(uid, "episode", series.channelId, ep));
                    item.seriesUid = series.uid; item.season = n; item.number = i;
                }
            }
        }
        for (JsonElement e : catalogue.getAsJsonArray("liveEvents")) {
            JsonObject v = e.getAsJsonObject();
            add(new Item(str(v, "uid", null), "liveEvent", str(v, "channelId", null), v));
        }
        for (JsonElement e : catalogue.getAsJsonObject("epg").getAsJsonArray("liveChannels")) {
            JsonObject c = e.getAsJsonObject();
            liveChannels.put(str(c, "_id", null), c);
        }
        for (JsonElement e : catalogue.getAsJsonArray("bundles")) {
            JsonObject b = e.getAsJsonObject();
            bundles.put(str(b, "_id", null), b);
        }
        for (JsonElement e : catalogue.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(str(u, "id", null));
            user.email = str(u, "email", null);
            user.password = str(u, "password", null);
            user.firstName = str(u, "firstName", null);
            user.lastName = str(u, "lastName", null);
            user.gender = str(u, "gender", null);
            user.dob = str(u, "dob", null);
            user.verified = u.has("verified") && u.get("verified").getAsBoolean();
            user.pwdExpired = u.has("pwdExpired") && u.get("pwdExpired").getAsBoolean();
            // A repeated id replaces the earlier user.
            users.put(user.id, user);
            // optional: the uids already in the user's watch later list
            if (u.has("watchLater")) {
                Set<String> saved = watchLater.computeIfAbsent(user.id, k -> new LinkedHashSet<>());
                for (JsonElement w : u.getAsJsonArray("watchLater")) saved.add(w.getAsString());
            }
            // optional: the chat users already muted, each {id, ...}
            if (u.has("muted")) {
                Map<String, JsonObject> saved = muted.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
                for (JsonElement m : u.getAsJsonArray("muted")) saved.put(str(m.getAsJsonObject(), "id", null), m.getAsJsonObject());
            }
        }
    }

    static Store load(Path file) throws IOException {
        // A null path loads the catalogue bundled as a resource.
        String text = file == null ? readResource("catalogue.json") : Files.readString(file);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    static String readResource(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/stubs/server/" + name)) {
            if (in == null) throw new IOException("missing resource " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * put on an existing uid replaces the item but keeps its first position in iteration order.
     */
    private Item add(Item item) { items.put(item.uid, item); return item; }

    private void addExtras(Item parent) {
        JsonArray extras = parent.raw.getAsJsonArray("extras");
        // Extras are optional; getAsJsonArray returns null when the key is missing.
        if (extras == null) return;
        for (JsonElement e : extras) {
            JsonObject x = e.getAsJsonObject().deepCopy();
            if (!x.has("description")) x.addProperty("description", "Extra for " + parent.title() + ".");
            // The parent's age is copied only when the parent has one.
            if (!x.has("daysAgo") && parent.raw.has("daysAgo")) x.add("daysAgo", parent.raw.get("daysAgo"));
            Item item = add(new Item(str(x, "uid", null), "extra", parent.channelId, x));
            item.parentUid = parent.uid;
        }
    }

    // ---------------------------------------------------------------- accounts and sessions

    synchronized User userByEmail(String email) {
        if (email == null) return null;
        // Case-insensitive, first match in insertion order; users with a null email never match.
        for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    synchronized User userBySession(String token) {
        // A null or unknown token, or a token whose user id is no longer in users, gives null.
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    synchronized String newSession(User user) {
        // Two hex longs without zero padding, so the token is between 2 and 32 characters long.
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, user.id);
        return token;
    }

    /**
     * Does not look for an existing account with this email.
     */
    synchronized User createUser(String email, String password) {
        User u = new User("u-" + ids.incrementAndGet());
        u.email = email; u.password = password;
        users.put(u.id, u);
        return u;
    }

    synchronized User anonymousUser(String anonId) {
        // Calls equals on anonId, so it must not be null; the same anonId always returns the same
        // user.
        for (User u : users.values()) if (anonId.equals(u.anonId)) return u;
        User u = new User("anon-" + ids.incrementAndGet());
        u.anonId = anonId;
        users.put(u.id, u);
        return u;
    }

    /** The code a TV shows for a device: a new one on every call (the TV asks again for a new code), the old one stops working. */
    synchronized String loginCode(String deviceId) {
        String code;
        // Six digits, zero padded (42 becomes "000042"), drawn again until no device holds that
        // code.
        do code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)); while (deviceForCode(code) != null);
        // Replaces the device's earlier entry, so its old code is no longer found; the second slot
        // starts null.
        codesByDevice.put(deviceId, new String[]{code, null});
        return code;
    }

    synchronized String deviceForCode(String code) {
        for (Map.Entry<String, String[]> e : codesByDevice.entrySet()) if (e.getValue()[0].equals(code)) return e.getKey();
        return null;
    }

    synchronized String nextId(String prefix) { return prefix + ids.incrementAndGet(); }

    static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        String name = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        o.addProperty("displayName", !name.isEmpty() ? name : u.email != null ? u.email.replaceAll("@.*", "") : "Guest");
        o.add("picture", JsonNull.INSTANCE);
        o.addProperty("verified", u.verified);
        o.addProperty("dob", u.dob);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("gender", u.gender);
        // Every user has anon; a registered account's anon id is null.
        JsonObject anon = new JsonObject();
        anon.addProperty("id", u.anonId);
        o.add("anon", anon);
        return o;
    }

    // ---------------------------------------------------------------- purchases

    synchronized List<JsonObject> purchasesOf(User u) {
        // Creates and stores an empty list on first use and returns the stored list itself, so
        // what a caller appends is kept; a null user gets an immutable empty list.
        return u == null ? List.of() : purchases.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** Bundles the user holds now: active purchases, or cancelled ones not yet run out. */
    synchronized Set<String> ownedBundles(User u, long now) {
        Set<String> owned = new LinkedHashSet<>();
        for (JsonObject p : purchasesOf(u)) {
            // availableTo must be an instant Instant.parse reads; a purchase counts only while its
            // end lies strictly after now, and repeated bundle ids collapse in the set.
            if (Instant.parse(p.get("availableTo").getAsString()).toEpochMilli() > now) owned.add(p.get("bundleId").getAsString());
        }
        return owned;
    }

    /**
     * discount is a multiplier or null for none: amount "10.00" with discount 0.8 gives "8.00"; a
     * missing amount counts as "0", and text that is not a number makes parseDouble throw.
     */
    JsonObject bundleJson(JsonObject b, Double discount) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", str(b, "_id", null));
        o.addProperty("name", str(b, "name", null));
        o.addProperty("enabled", true);
        JsonObject platforms = new JsonObject();
        // Both platforms carry the same productId.
        for (String p : new String[]{"android", "android_tv"}) {
            JsonObject pid = new JsonObject();
            pid.addProperty("productId", str(b, "productId", null));
            platforms.add(p, pid);
        }
        o.add("appPlatforms", platforms);
        JsonObject plan = new JsonObject();
        // the values the app reads (Subscription.FREQ_RECURRING, PLAN_MONTHLY, PLAN_ANNUAL)
        plan.addProperty("planType", "RECURRING");
        JsonArray plans = new JsonArray();
        for (String t : new String[]{"MONTHLY", "ANNUAL"}) {
            JsonObject x = new JsonObject();
            x.addProperty("type", t);
            plans.add(x);
        }
        plan.add("plans", plans);
        o.add("bundlePaymentPlan", plan);
        o.addProperty("amount", str(b, "amount", null));
        o.addProperty("amountAnnual", str(b, "amountAnnual", null));
        if (discount != null) {
            o.addProperty("discountedPrice", String.format(Locale.ROOT, "%.2f", Double.parseDouble(str(b, "amount", "0")) * discount));
            o.addProperty("discountedAnnualPrice", String.format(Locale.ROOT, "%.2f", Double.parseDouble(str(b, "amountAnnual", "0")) * discount));
        }
        // These keys are copied only when the bundle has them.
        for (String k : new String[]{"trialPeriod", "trialDuration", "trialDurationUnit", "description", "channels", "type"}) {
            if (b.has(k)) o.add(k, b.get(k));
        }
        return o;
    }

    // ---------------------------------------------------------------- catalogue JSON

    static String str(JsonObject o, String key, String dflt) {
        // A null object, a missing key or a JSON null all give the default; numbers and booleans
        // come back as text.
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : dflt;
    }

    static String date(long millis) { return DATE.format(Instant.ofEpochMilli(millis)); }

    static JsonArray strings(Collection<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    /**
     * Base "B" and name "thumb-v1" give "B/media/images/thumb-v1.png".
     */
    static String image(String base, String name) { return base + "/media/images/" + name + ".png"; }

    JsonObject channelJson(JsonObject c, String base) {
        String id = str(c, "channelId", null);
        JsonObject o = new JsonObject();
        o.addProperty("type", str(c, "type", "channel"));
        o.addProperty("channelId", id);
        o.addProperty("name", str(c, "name", id));
        o.addProperty("contentType", str(c, "contentType", "videos"));
        o.addProperty("artwork", image(base, "artwork-" + id));
        // A null String makes Gson write an explicit JSON null rather than leaving the key out.
        o.addProperty("artworkLinkUrl", (String) null);
        o.addProperty("thumbnail", image(base, "logo-" + id));
        o.addProperty("showLogo", true);
        o.addProperty("showArtwork", true);
        // The same element is added to every channel, not a copy.
        o.add("searchOptions", catalogue.getAsJsonObject("consumer").get("searchOptions"));
        JsonObject ads = new JsonObject();
        ads.addProperty("enabled", false);
        JsonArray freq = new JsonArray();
        freq.add(0);
        ads.add("frequency", freq);
        ads.add("offsets", new JsonArray());
        o.add("ads", ads);
        return o;
    }

    /**
     * Live events are dated by their start; other items by 09:00 UTC daysAgo days before today, so
     * daysAgo 3 on any day gives 09:00 three days earlier, and the value changes only at UTC
     * midnight.
     */
    long publishedAt(Item it, long now) {
        if ("liveEvent".equals(it.kind)) return eventStart(it, now);
        long day = Instant.ofEpochMilli(now).truncatedTo(ChronoUnit.DAYS).toEpochMilli();
        int daysAgo = it.raw.has("daysAgo") ? it.raw.get("daysAgo").getAsInt() : 0;
        return day - daysAgo * 86_400_000L + 9 * 3_600_000L;
    }

    static long eventStart(Item it, long now) {
        // The start sits at the top of the current UTC hour plus startMinutes, which may be
        // fractional or negative: at 14:37, startMinutes -30 gives 13:30, and on the next hour the
        // event shifts an hour later.
        long hour = Instant.ofEpochMilli(now).truncatedTo(ChronoUnit.HOURS).toEpochMilli();
        return hour + (long) (it.raw.get("startMinutes").getAsDouble() * 60_000L);
    }

    static long eventEnd(Item it, long now) {
        // durationMinutes must be present; eventStart reads startMinutes the same way.
        return eventStart(it, now) + it.raw.get("durationMinutes").getAsLong() * 60_000L;
    }

    List<String> bundleIdsOf(Item it) {
        List<String> out = new ArrayList<>();
        if (it.raw.has("bundleIds")) it.raw.getAsJsonArray("bundleIds").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** The VideoItem shape shared by every list and detail route (see the route table). */
    JsonObject videoItem(Item it, String base, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", it.uid);
        o.addProperty("id", it.uid);
        o.addProperty("uid", it.uid);
        o.addProperty("guid", "guid-" + it.uid);
        o.addProperty("videoType", it.kind);
        o.addProperty("title", it.title());
        o.addProperty("description", it.description());
        o.addProperty("accessType", str(it.raw, "accessType", "free"));
        o.addProperty("channelId", it.channelId);
        o.add("channels", strings(List.of(it.channelId)));
        o.add("channelIds", strings(List.of(it.channelId)));
        o.addProperty("primaryChannel", it.channelId);
        o.addProperty("paid", it.paid());
        o.addProperty("freeToWatch", !it.paid());
        o.add("bundleIds", strings(bundleIdsOf(it)));
        JsonObject meta = new JsonObject();
        meta.addProperty("proxyThumbnail", image(base, "thumb-" + it.uid));
        meta.addProperty("publishedDate", date(publishedAt(it, now)));
        JsonObject thumbs = new JsonObject();
        thumbs.addProperty("maxres", image(base, "thumb-" + it.uid));
        thumbs.addProperty("medium", image(base, "thumb-" + it.uid));
        thumbs.addProperty("default", image(base, "thumb-" + it.uid));
        meta.add("thumbnails", thumbs);
        o.add("snippet", meta);
        JsonObject content = new JsonObject();
        // A series carries no URLs, so its contentDetails holds only the duration.
        if (!"series".equals(it.kind)) {
            // Live events point at an HLS playlist, everything else at the one MP4 with the uid as
            // a query.
            String url = "liveEvent".equals(it.kind) ? base + "/media/live/" + it.uid + "/index.m3u8" : base + "/media/video.mp4?v=" + it.uid;
            // Paid items get no MP4 fields; free live events get them as explicit nulls, and both
            // URL fields below are always set.
            if (!it.paid()) {
                content.addProperty("highMp4Url", "liveEvent".equals(it.kind) ? null : url);
                content.addProperty("mediumMp4Url", "liveEvent".equals(it.kind) ? null : url);
            }
            content.addProperty("cyteroUrl", url);
            content.addProperty("sourceUrl", url);
        }
        // Live duration is durationMinutes in seconds; other items use "duration", or 0 when it is
        // missing.
        int duration = "liveEvent".equals(it.kind) ? it.raw.get("durationMinutes").getAsInt() * 60
                : it.raw.has("duration") ? it.raw.get("duration").getAsInt() : 0;
        content.addProperty("duration", duration);
        o.add("contentDetails", content);
        o.add("source", obj("uid", "cytero"));
        JsonObject channel = channels.get(it.channelId);
        o.add("category", obj("uid", it.channelId, "name", channel != null ? str(channel, "name", it.channelId) : it.channelId));
        if ("episode".equals(it.kind)) {
            // The app reads episode.uid as the uid of the episode's series.
            JsonObject ep = new JsonObject();
            ep.addProperty("id", it.seriesUid);
            ep.addProperty("uid", it.seriesUid);
            ep.addProperty("season", it.season);
            ep.addProperty("number", it.number);
            ep.addProperty("seriesUid", it.seriesUid);
            o.add("episode", ep);
            Item series = items.get(it.seriesUid);
            // The nested series is built by the same method; as a series it carries no episode
            // block, so this goes only one level deep.
            if (series != null) o.add("series", videoItem(series, base, now));
        }
        if (it.parentUid != null) o.addProperty("parentUid", it.parentUid);
        if ("liveEvent".equals(it.kind)) {
            JsonObject le = new JsonObject();
            // Ends that fall exactly at now count as ended.
            le.addProperty("ended", eventEnd(it, now) <= now);
            le.addProperty("is247", false);
            le.addProperty("start", date(eventStart(it, now)));
            le.addProperty("end", date(eventEnd(it, now)));
            le.addProperty("type", "live");
            o.add("liveEvent", le);
        }
        JsonObject ads = new JsonObject();
        ads.addProperty("iabCategory", "IAB1");
        ads.add("overrides", new JsonObject());
        o.add("ads", ads);
        // True only for a series with at least one season.
        o.addProperty("hasSeries", "series".equals(it.kind) && !seasonsJson(it).isEmpty());
        return o;
    }

    private static JsonObject obj(String k1, String v1) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        return o;
    }

    private static JsonObject obj(String k1, String v1, String k2, String v2) {
        JsonObject o = obj(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    /** The show fields of a movie or series (MovieData), without its videoData. */
    JsonObject showData(Item m, String base, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.uid);
        o.addProperty("uid", m.uid);
        o.addProperty("title", m.title());
        o.addProperty("description", m.description());
        o.addProperty("background", image(base, "background-" + m.uid));
        o.addProperty("poster", image(base, "poster-" + m.uid));
        o.addProperty("proxyBackground", image(base, "background-" + m.uid));
        o.addProperty("proxyPoster", image(base, "poster-" + m.uid));
        for (String k : new String[]{"genres", "creators", "directors", "cast"}) {
            // Missing list fields become empty arrays so every show has them.
            o.add(k, m.raw.has(k) ? m.raw.get(k) : new JsonArray());
        }
        if (m.raw.has("releaseYear")) o.add("releaseYear", m.raw.get("releaseYear"));
        if (m.raw.has("mpaa")) o.add("mpaa", m.raw.get("mpaa"));
        List<String> extras = new ArrayList<>();
        for (Item x : extrasOf(m)) extras.add(x.uid);
        o.add("extras", strings(extras));
        // Empty for a movie, which has no seasons.
        o.add("seasons", seasonsJson(m));
        o.add("channelIds", strings(List.of(m.channelId)));
        o.add("channels", strings(List.of(m.channelId)));
        return o;
    }

    JsonObject movieJson(Item m, String base, long now) {
        JsonObject o = showData(m, base, now);
        // videoData is the list shape, which itself carries a second showData under movieData.
        o.add("videoData", withShowFields(m, base, now));
        return o;
    }

    JsonArray seasonsJson(Item series) {
        JsonArray out = new JsonArray();
        if (!series.raw.has("seasons")) return out;
        for (JsonElement e : series.raw.getAsJsonArray("seasons")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            int n = s.get("number").getAsInt();
            // Season 2 of series "s1" gets uid "s1-2".
            o.addProperty("uid", series.uid + "-" + n);
            // The app takes a season's number as its position, as the episodes path does; an
            // episode's season field is the catalogue's number (from 1).
            o.addProperty("number", out.size());
            o.addProperty("season", n);
            o.addProperty("title", str(s, "title", "Season " + n));
            o.addProperty("episodeCount", s.getAsJsonArray("episodes").size());
            out.add(o);
        }
        return out;
    }

    List<Item> extrasOf(Item parent) {
        List<Item> out = new ArrayList<>();
        // Scans every item, so extras come out in item order.
        for (Item i : items.values()) if (parent.uid.equals(i.parentUid)) out.add(i);
        return out;
    }

    /** The catalogue number of the season at [index] of the series' seasons, or -1. */
    int seasonAt(Item series, int index) {
        JsonArray seasons = series.raw.has("seasons") ? series.raw.getAsJsonArray("seasons") : new JsonArray();
        // With seasons numbered 1 and 2, index 1 gives 2; any index outside the list gives -1.
        return index >= 0 && index < seasons.size() ? seasons.get(index).getAsJsonObject().get("number").getAsInt() : -1;
    }

    List<Item> episodesOf(String seriesUid, Integer season) {
        List<Item> out = new ArrayList<>();
        for (Item i : items.values()) {
            // A null season selects every episode of the series; otherwise only those with that
            // catalogue number, in catalogue order.
            if ("episode".equals(i.kind) && seriesUid.equals(i.seriesUid) && (season == null || i.season == season)) out.add(i);
        }
        return out;
    }

    JsonArray itemsJson(List<Item> list, String base, long now) {
        JsonArray a = new JsonArray();
        // Movies and series take the show shape, every other kind the plain VideoItem shape.
        for (Item i : list) a.add("movie".equals(i.kind) || "series".equals(i.kind) ? withShowFields(i, base, now) : videoItem(i, base, now));
        return a;
    }

    /** Movies and series in lists: the VideoItem shape plus their poster and season fields. */
    JsonObject withShowFields(Item i, String base, long now) {
        JsonObject o = videoItem(i, base, now);
        o.addProperty("poster", image(base, "poster-" + i.uid));
        o.addProperty("proxyPoster", image(base, "poster-" + i.uid));
        o.addProperty("background", image(base, "background-" + i.uid));
        o.addProperty("proxyBackground", image(base, "background-" + i.uid));
        // Copied only when the catalogue entry has them.
        for (String k : new String[]{"releaseYear", "genres", "mpaa"}) if (i.raw.has(k)) o.add(k, i.raw.get(k));
        if ("series".equals(i.kind)) o.add("seasons", seasonsJson(i));
        o.add("movieData", showData(i, base, now));
        return o;
    }

    List<Item> itemsOfChannel(String channelId, String kind) {
        List<Item> out = new ArrayList<>();
        // An exact kind match, so asking for "movie" leaves out series and extras.
        for (Item i : items.values()) if (i.channelId.equals(channelId) && i.kind.equals(kind)) out.add(i);
        return out;
    }

    List<Item> newestFirst(List<Item> list, long now) {
        List<Item> out = new ArrayList<>(list);
        // Sorts a copy, newest first; List.sort is stable, so equal dates keep catalogue order.
        out.sort(Comparator.comparingLong((Item i) -> publishedAt(i, now)).reversed());
        return out;
    }

    // ---------------------------------------------------------------- guide

    /** Guide entries for one channel from 2 h before to 12 h after now, cycling its programmes from the epoch. */
    static JsonArray guideEntries(JsonObject channel, long now) {
        JsonArray progs = channel.getAsJsonArray("programmes");
        long cycle = 0;
        // The cycle is the sum of the programme lengths; an empty list or all-zero lengths make it
        // 0, and floorMod below then throws.
        for (JsonElement p : progs) cycle += p.getAsJsonObject().get("minutes").getAsLong() * 60_000L;
        long from = now - 2 * 3_600_000L, to = now + 12 * 3_600_000L;
        // Cycles restart at every multiple of the cycle length since the epoch: programmes of 30
        // and 60 minutes give a 90-minute cycle, and from at 10:00 UTC starts t at 09:00.
        long t = from - Math.floorMod(from, cycle);
        JsonArray out = new JsonArray();
        while (t < to) {
            for (JsonElement pe : progs) {
                JsonObject p = pe.getAsJsonObject();
                long stop = t + p.get("minutes").getAsLong() * 60_000L;
                // Only programmes overlapping the window are emitted: in that example 09:00 to
                // 09:30 is skipped and 09:30 to 10:30 is the first entry.
                if (stop > from && t < to) {
                    JsonObject e = new JsonObject();
                    e.addProperty("title", str(p, "title", ""));
                    e.addProperty("description", str(p, "description", ""));
                    e.addProperty("start", date(t));
                    e.addProperty("stop", date(stop));
                    e.addProperty("category", str(p, "category", ""));
                    out.add(e);
                }
                // t advances through whole cycles even past to, but nothing outside the window is
                // added.
                t = stop;
            }
        }
        return out;
    }

    /**
     * Null gives an empty array; otherwise a deep copy, so changes by the caller do not reach the
     * source.
     */
    static JsonArray stringsArray(JsonArray source) { return source == null ? new JsonArray() : source.deepCopy(); }

    static JsonObject read(InputStream in) throws IOException {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement e = JsonParser.parseReader(r);
            // Parse errors propagate; valid JSON that is not an object, such as an array, gives an
            // empty object.
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }
}
