/*
 * Builds a PlaylistItem from a source and an id, and lets an android entry under platforms replace
 * both values when it exists.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.PlaylistItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PlaylistItemDeserializer implements JsonDeserializer<PlaylistItem> {

    @Override
    public PlaylistItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // The top-level source and id are required even when an android override will replace
        // them, because a missing one throws here first.
        String source = jsonObject.get("source").getAsString();
        String id = jsonObject.get("id").getAsString();
        if (jsonObject.has("platforms")) {
            JsonObject platforms = jsonObject.get("platforms").getAsJsonObject();
            // For source "a" and id "1" with platforms.android holding name "b" and id "2", the
            // result has id "2" and source "b". Without platforms.android it keeps "1" and "a".
            // The constructor takes the id first.
            if (platforms.has("android")) {
                JsonObject android = platforms.get("android").getAsJsonObject();
                source = android.get("name").getAsString();
                id = android.get("id").getAsString();
            }
        }
        return new PlaylistItem(id, source);
    }
}
