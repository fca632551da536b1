/*
 * Response model for a channel guide, holding ad settings, two display flags and the lists of
 * channels and categories.
 */
package co.cytero.core.api.model.response;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.core.api.model.LiveChannelCategory;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetEpgResponse {
    @SerializedName("_id")
    private String _id;
    @SerializedName("id")
    private String id;

    @SerializedName("adMob")
    public AdMob adMob;

    /**
     * A boxed Boolean, so it stays null when the key is absent from the JSON.
     */
    @SerializedName("hideChannelNumbers")
    public Boolean hideChannelNumbers;

    @SerializedName("showAllChannels")
    public Boolean showAllChannels;

    /**
     * These lists have no SerializedName, so Gson matches them by field name: liveChannels and
     * categories.
     */
    public ArrayList<LiveChannel> liveChannels;
    public ArrayList<LiveChannelCategory> categories;
}
