/*
 * Gson deserializer that builds an AdsSource from one named child object of the incoming JSON
 * object. The child's key is fixed when the deserializer is constructed.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.AdsSource;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AdsSourceDeserializer implements JsonDeserializer<AdsSource> {

    private final String mAdsSourcePath;

    public AdsSourceDeserializer(String adsSourcePath) {
        mAdsSourcePath = adsSourcePath;
    }

    @Override
    public AdsSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A missing key gives null here and therefore a null AdsSource. A key that holds something
        // other than an object fails the cast.
        JsonObject sourceObject = json.getAsJsonObject().getAsJsonObject(mAdsSourcePath);
        return sourceObject != null ? new AdsSource(sourceObject) : null;
    }
}
