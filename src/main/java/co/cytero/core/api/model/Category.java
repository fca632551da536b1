package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One tab of a left menu item ({_id, label, enabled, order, template}), or a menu item taken as a
 * category. The template tells which screen shows it: discover, epg, channel, live, library.
 */
public class Category implements Serializable {

    @SerializedName(value = "_id", alternate = "id") private String mId;
    @SerializedName("label") private String mLabel;
    /** Tabs come without the flag and are shown, so it starts true. */
    @SerializedName("enabled") private boolean mEnabled = true;
    @SerializedName("order") private int mOrder;
    @SerializedName("template") private String mTemplate;

    Category() {
    }

    public Category(boolean enabled, String id, String label, int order, String template) {
        mEnabled = enabled;
        mId = id;
        mLabel = label;
        mOrder = order;
        mTemplate = template;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getTemplate() {
        return mTemplate;
    }

    @Override public String toString() {
        return String.format("Category Id=[%s], Label=[%s], Template=[%s]", mId, mLabel, mTemplate);
    }
}
