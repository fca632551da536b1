/*
 * Request body for a clip that starts at a given time marker and runs for a fixed span, sent with
 * a fixed size value.
 */
package co.cytero.core.api.model.request;

import com.google.gson.annotations.SerializedName;

public class GifRequest {
    private static final int DURATION = 5;
    private static final int SIZE_OF_VIDEO = 500;
    @SerializedName("start")
    private final long mStart;
    @SerializedName("end")
    private final long mEnd;
    @SerializedName("size")
    private final int mSize;

    public GifRequest(long timeMarker) {
        this.mStart = timeMarker;
        // A marker of 120 gives start 120 and end 125, in whatever unit the marker uses.
        this.mEnd = this.mStart + DURATION;
        this.mSize = SIZE_OF_VIDEO;
    }
}
