package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoContentDetails implements Serializable {
    @SerializedName("highMp4Url") private String mHighMp4Url;
    @SerializedName("mediumMp4Url") private String mMediumMp4Url;
    @SerializedName("cyteroUrl") private String mCyteroUrl;
    @SerializedName("sourceUrl") private String mSourceUrl;
    /**
     * Length in seconds. It is boxed, so it is null when the server omits it.
     */
    @SerializedName("duration") public Integer mDurationInSec;

    public String getUrl() {
        // Tries the URLs in order: high, medium, cytero, then source. Only null is skipped, so an
        // empty string still counts as a URL.
        return firstNotNullValue(mHighMp4Url, mMediumMp4Url, mCyteroUrl, mSourceUrl);
    }

    private static String firstNotNullValue(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }

        return null;
    }
}
