/*
 * Maps a JSON object to a VideoSource with a plain Gson. Any other JSON value, such as a string,
 * an array or JSON null, gives null instead of an exception.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.VideoSource;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class VideoSourceDeserializer implements JsonDeserializer<VideoSource> {

    /**
     * A fresh Gson has no adapter registered for this type, so the inner fromJson uses reflection
     * and does not call back into deserialize.
     */
    final Gson mGson = new Gson();

    @Override
    public VideoSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return json.isJsonObject() ? mGson.fromJson(json, VideoSource.class) : null;
    }
}
