/*
 * Pairs a category uid with its name, read from JSON through a Gson instance the caller supplies.
 */
package co.cytero.core.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoCategory implements Serializable {
    @SerializedName("uid") private String mUid;
    @SerializedName("name") private String mName;

    VideoCategory() {
    }

    VideoCategory(String uid, String name) {
        mUid = uid;
        mName = name;
    }

    public static VideoCategory fromJsonString(Gson gson, String json) {
        // Gson returns null for null json and throws JsonSyntaxException for malformed json.
        return gson.fromJson(json, VideoCategory.class);
    }

    public String getUid() {
        return mUid;
    }

    public String getName() {
        return mName;
    }

    @Override public String toString() {
        return String.format("VideoCategory Uid=[%s], Name=[%s]", mUid, mName);
    }
}
