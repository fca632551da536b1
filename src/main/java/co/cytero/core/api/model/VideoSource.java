/*
 * Wraps a single source uid, which Gson builds from JSON or the package-private constructor or the
 * cytero factory sets.
 */
package co.cytero.core.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoSource implements Serializable {

    @SerializedName("uid") private String mUid;

    VideoSource() {
    }

    VideoSource(String cyteroUid) {
        mUid = cyteroUid;
    }

    public static VideoSource fromJsonString(Gson gson, String json) {
        return gson.fromJson(json, VideoSource.class);
    }

    public String getUid() {
        return mUid;
    }

    @Override public String toString() {
        return String.format("VideoSource Uid=[%s]", mUid);
    }

    /**
     * Gives the same result as the one-argument constructor, but is public, so code outside the
     * package can create one.
     */
    public static VideoSource cytero(String cyteroUid) {
        VideoSource videoSource = new VideoSource();
        videoSource.mUid = cyteroUid;
        return videoSource;
    }
}
