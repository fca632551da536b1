package co.cytero.core.api.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the site's left menu (consumer layout.leftMenu[]: {enabled, _id, order, label,
 * type, channelId?, channels[], tabs[]}), built by LeftMenuItemDeserializer. The type tells
 * what it opens: discover, directory, epg, live, library, channel...
 */
public class LeftMenuItem implements Serializable {

    private final boolean mEnabled;
    private final String mId;
    private final int mOrder;
    private final String mLabel;
    private final String mType;
    private final String mChannelId;
    private final ArrayList<String> mChannels = new ArrayList<>();
    private final ArrayList<Category> mTabs = new ArrayList<>();

    public LeftMenuItem(boolean enabled, String id, int order, String label, String type) {
        this(enabled, id, order, label, type, null);
    }

    /**
     * For "channel" items, which open the channel with this code.
     */
    public LeftMenuItem(boolean enabled, String id, int order, String label, String type, String channelId) {
        mEnabled = enabled;
        mId = id;
        mOrder = order;
        mLabel = label;
        mType = type;
        mChannelId = channelId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getId() {
        return mId;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getType() {
        return mType;
    }

    public String getChannelId() {
        return mChannelId;
    }

    /** Codes of the channels the item lists (for directory items). */
    public List<String> getChannels() {
        return mChannels;
    }

    /** Replaces the channel codes with the text items of the array; other items are skipped. */
    public void setChannels(JsonArray channels) {
        mChannels.clear();
        for (JsonElement element : channels) {
            if (element.isJsonPrimitive()) {
                mChannels.add(element.getAsString());
            }
        }
    }

    public ArrayList<Category> getTabs() {
        return mTabs;
    }

    public void addTab(Category tab) {
        mTabs.add(tab);
    }

    /** Appends the other item's tabs after this item's own ones. */
    public void copyTabs(LeftMenuItem other) {
        mTabs.addAll(other.mTabs);
    }

    @Override public String toString() {
        return String.format("LeftMenuItem Id=[%s], Label=[%s], Type=[%s]", mId, mLabel, mType);
    }
}
