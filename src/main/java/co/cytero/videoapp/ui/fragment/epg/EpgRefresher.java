package co.cytero.videoapp.ui.fragment.epg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import co.cytero.core.api.model.LiveChannel;

/**
 * The guide's time window and its time line. The window starts at the current half hour and
 * spans WINDOW_MS; every channel's programmes are cut to it and the gaps between them filled with
 * spaces, so all rows start at the same time and a half hour is the same width everywhere. The
 * arrow marks the current time on the time line, in pixels from the window's start.
 */
public class EpgRefresher {

    static final long HALF_HOUR_MS = 30 * 60 * 1000L;
    static final long WINDOW_MS = 12 * 60 * 60 * 1000L;

    /**
     * Told where the current time is, in pixels from the window's start.
     */
    public interface ArrowPositionListener {
        void onArrowPosition(int offsetPx);
    }

    private final int halfHourWidthPx;
    private ArrowPositionListener listener;
    private long startTime;
    private long endTime;

    public EpgRefresher(int halfHourWidthPx, ArrowPositionListener listener) {
        this.halfHourWidthPx = halfHourWidthPx;
        this.listener = listener;
        refreshStartAndEndDates();
    }

    /**
     * Moves the window to the current half hour.
     */
    public void refreshStartAndEndDates() {
        long now = System.currentTimeMillis();
        startTime = now - Math.floorMod(now, HALF_HOUR_MS);
        endTime = startTime + WINDOW_MS;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The half-hour marks of the time line, from the window's start (inclusive) to its end
     * (exclusive).
     */
    public ArrayList<Long> getTimes() {
        ArrayList<Long> times = new ArrayList<>();
        for (long t = startTime; t < endTime; t += HALF_HOUR_MS) {
            times.add(t);
        }
        return times;
    }

    /**
     * The programmes that overlap the window, in start order, cut to it (a programme that started
     * before the window starts with it), with a Space for every gap before, between and after
     * them. A missing list gives one Space over the whole window.
     */
    public ArrayList<LiveChannel.IntervalEntry> modifyList(List<LiveChannel.Entry> entries) throws ParseException {
        ArrayList<LiveChannel.Entry> sorted = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        Collections.sort(sorted, (a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        ArrayList<LiveChannel.IntervalEntry> result = new ArrayList<>();
        long cursor = startTime;
        for (LiveChannel.Entry entry : sorted) {
            long start = Math.max(entry.getStartTime(), cursor);
            long stop = Math.min(entry.getStopTime(), endTime);
            if (stop <= start) {
                continue;
            }
            if (start > cursor) {
                result.add(new LiveChannel.Space(cursor, start));
            }
            entry.setStartTime(start);
            entry.setStopTime(stop);
            result.add(entry);
            cursor = stop;
        }
        if (cursor < endTime) {
            result.add(new LiveChannel.Space(cursor, endTime));
        }
        return result;
    }

    /**
     * The current time's distance from the window's start, in pixels of the time line.
     */
    public int getArrowPosition() {
        return (int) ((System.currentTimeMillis() - startTime) * halfHourWidthPx / HALF_HOUR_MS);
    }

    public void refreshArrowPosition() {
        if (listener != null) {
            listener.onArrowPosition(getArrowPosition());
        }
    }

    public void dispose() {
        listener = null;
    }
}
