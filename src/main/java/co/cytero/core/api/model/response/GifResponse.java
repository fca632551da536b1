/*
 * Response to a clip request, filled by Gson. isSuccess and isProcessed report the outcome, and
 * getUrl returns the file path.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class GifResponse {
    @SerializedName("result")
    private String mResult;
    @SerializedName("video_uid")
    private String mVideoUid;
    /**
     * The JSON key filepath fills the value that getUrl returns.
     */
    @SerializedName("filepath")
    private String mUrl;
    @SerializedName("isProcessed")
    private boolean mIsProcessed;
    @SerializedName("startTime")
    private int mStartTime;
    @SerializedName("endTime")
    private int mEndTime;

    public boolean isSuccess() {
        // The check ignores case, so "SUCCESS" also counts. A missing result stays null and gives
        // false, because the literal is the receiver of the call.
        return "Success".equalsIgnoreCase(mResult);
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isProcessed() {
        return mIsProcessed;
    }

    public GifResponse() {
    }

    public GifResponse(String result, String videoUid, String url, boolean isProcessed, int startTime, int endTime) {
        this.mResult = result;
        this.mVideoUid = videoUid;
        this.mUrl = url;
        this.mIsProcessed = isProcessed;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }
}
