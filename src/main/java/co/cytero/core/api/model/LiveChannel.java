/*
 * Models a live channel and its programme guide. Entry parses its start and stop strings with
 * Joda-Time on first use and caches the millis, while Space holds fixed times. Both implement
 * IntervalEntry. getCurrentEntry scans the guide's modifiedEntries, not its entries.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class LiveChannel {
    @SerializedName("_id")
    public String channelId;
    public String name;
    public String accessType;
    public Epg epg;
    public Thumbnails thumbnails;
    public boolean lastViewed;
    public SiteOptions siteOptions;

    public interface IntervalEntry {

        public long getStartTime();

        public long getStopTime();
    }

    public static class Entry implements IntervalEntry {
        public String title;
        public String description;
        public String start;
        public String stop;
        public String category;

        private long startTime;
        private long stopTime;

        @Override
        public long getStartTime() {
            // Zero means not yet parsed, so the first call parses start and stores the result in
            // the same expression. A value set through setStartTime skips parsing, and a zero
            // start is reparsed each time.
            return startTime == 0 ? startTime = DateTime.parse(start).getMillis() : startTime;
        }

        @Override
        public long getStopTime() {
            return stopTime == 0 ? stopTime = DateTime.parse(stop).getMillis() : stopTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setStopTime(long stopTime) {
            this.stopTime = stopTime;
        }
    }

    public static class Space implements LiveChannel.IntervalEntry {
        public final long startTime;
        public final long stopTime;

        public Space(long startTime, long stopTime) {
            this.startTime = startTime;
            this.stopTime = stopTime;
        }

        @Override
        public long getStartTime() {
            return startTime;
        }

        @Override
        public long getStopTime() {
            return stopTime;
        }
    }

    public static class SiteOptions {
        public Integer channelNumber;
        public ArrayList<String> categories;
    }

    public static class Epg {
        public String stop;
        public ArrayList<Entry> entries;
        public ArrayList<IntervalEntry> modifiedEntries;
    }

    public static class Thumbnails {
        public String light;
        public String dark;

        /**
         * Prefers light and falls back to dark when light is null.
         */
        public String get() {
            return light == null ? dark : light;
        }
    }

    /**
     * Returns the first interval that contains the current time, with both ends inclusive. It
     * returns null when the guide or modifiedEntries is null or nothing matches.
     */
    public IntervalEntry getCurrentEntry() {
        if (epg != null && epg.modifiedEntries != null) {
            long time = System.currentTimeMillis();

            for (IntervalEntry e : epg.modifiedEntries) {
                if (e.getStartTime() <= time && e.getStopTime() >= time) {
                    return e;
                }
            }
        }

        return null;
    }

    public String getCurrentProgramName() {
        IntervalEntry entry = getCurrentEntry();
        // A Space has no title, so a gap in the schedule yields null, as no current entry does.
        return entry instanceof Entry ? ((Entry)entry).title : null;
    }
}
