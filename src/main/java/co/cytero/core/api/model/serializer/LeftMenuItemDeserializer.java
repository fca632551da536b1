/*
 * Turns one menu-entry JSON object into a LeftMenuItem. The base fields are read first, and
 * channelId is passed only for the channel type. A channels array is then attached if present.
 * Each tab is parsed as a Category through the Gson context and kept only when its template is in
 * a fixed allowed set, so other tabs are dropped silently while the kept ones stay in their
 * original order.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class LeftMenuItemDeserializer implements JsonDeserializer<LeftMenuItem> {
    /**
     * Holds the templates discover, epg, channel and live; a tab whose template is null or any
     * other value is skipped.
     */
    private static final Set<String> ALLOWED_TEMPLATES = new HashSet<>();

    static {
        ALLOWED_TEMPLATES.add("discover");
        ALLOWED_TEMPLATES.add("epg");
        ALLOWED_TEMPLATES.add("channel");
        ALLOWED_TEMPLATES.add("live");

    }

    @Override
    public LeftMenuItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        LeftMenuItem item;
        // The keys enabled, _id, order, label and type must be present, and channel entries also
        // need channelId. A missing key makes get return null, and the chained call then throws a
        // NullPointerException.
        if ("channel".equals(jsonObject.get("type").getAsString())) {

            item = new LeftMenuItem(jsonObject.get("enabled").getAsBoolean(),
                    jsonObject.get("_id").getAsString(),
                    jsonObject.get("order").getAsInt(),
                    jsonObject.get("label").getAsString(),
                    jsonObject.get("type").getAsString(),
                    jsonObject.get("channelId").getAsString());

        } else {
            item = new LeftMenuItem(jsonObject.get("enabled").getAsBoolean(),
                    jsonObject.get("_id").getAsString(),
                    jsonObject.get("order").getAsInt(),
                    jsonObject.get("label").getAsString(),
                    jsonObject.get("type").getAsString());
        }

        if (jsonObject.has("channels")) {
            item.setChannels(jsonObject.getAsJsonArray("channels"));
        }
        JsonElement element = jsonObject.get("tabs");
        // An absent tabs key skips this block; if the key is present, its value must be an array
        // of objects.
        if (element != null) {
            JsonArray jsonArray = element.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                Category category = context.deserialize(jsonArray.get(i).getAsJsonObject(), Category.class);
                // For tabs with the templates epg, grid and live, the epg and live tabs are kept
                // in that order.
                if (ALLOWED_TEMPLATES.contains(category.getTemplate()))
                    item.addTab(category);
            }
        }
        return item;
    }
}
