/*
 * Builds the one Gson the app uses for JSON parsing. It receives the deserializers from
 * DeserializersModule and registers each under its exact model class. It also sets one date
 * pattern for every Date field. Because the provider is a singleton, each deserializer is built
 * once and reused for every parse.
 */
package co.cytero.di.modules.app.networking.json

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsSource
import co.cytero.core.api.model.LeftMenu
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.api.model.MinAppVersion
import co.cytero.core.api.model.PlaylistItem
import co.cytero.core.api.model.PurchasedSubscription
import co.cytero.core.api.model.SeriesVideoItem
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Including DeserializersModule means a component that installs GsonModule gets every deserializer
 * binding without listing that module itself.
 */
@Module(includes = [DeserializersModule::class])
object GsonModule {

    /**
     * Registers eleven deserializers with registerTypeAdapter, which matches only the exact
     * declared type, so subclasses of these models fall back to default handling. The array class
     * is registered separately, so fields typed as an array of PurchasedSubscription go to the
     * array deserializer. Those fields are not built by Gson's default array handling. Only
     * deserializers are registered, so toJson still writes these types with Gson's default
     * reflection. In the date pattern, the quoted 'T' and 'Z' are matched as literal characters,
     * and Z is not read as a time zone. Parsing also expects exactly three millisecond digits.
     */
    @Provides
    @Singleton
    fun provideGson(
        subscriptionDeserializer: JsonDeserializer<Subscription>,
        adsConfigDeserializer: JsonDeserializer<AdsConfig>,
        adsSourceDeserializer: JsonDeserializer<AdsSource>,
        videoSourceDeserializer: JsonDeserializer<VideoSource>,
        leftMenuDeserializer: JsonDeserializer<LeftMenu>,
        leftMenuItemDeserializer: JsonDeserializer<LeftMenuItem>,
        playlistItemDeserializer: JsonDeserializer<PlaylistItem>,
        seriesVideoItemDeserializer: JsonDeserializer<SeriesVideoItem>,
        purchaseSubscriptionDeserializer: JsonDeserializer<PurchasedSubscription>,
        purchasedSubscriptionsArrayDeserializer: JsonDeserializer<Array<PurchasedSubscription>>,
        minAppVersionDeserializer: JsonDeserializer<MinAppVersion>
    ): Gson =
        GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .registerTypeAdapter(
                Subscription::class.java,
                subscriptionDeserializer
            )
            .registerTypeAdapter(
                AdsConfig::class.java,
                adsConfigDeserializer
            )
            .registerTypeAdapter(
                AdsSource::class.java,
                adsSourceDeserializer
            )
            .registerTypeAdapter(
                VideoSource::class.java,
                videoSourceDeserializer
            )
            .registerTypeAdapter(
                LeftMenu::class.java,
                leftMenuDeserializer
            )
            .registerTypeAdapter(
                LeftMenuItem::class.java,
                leftMenuItemDeserializer
            )
            .registerTypeAdapter(
                PlaylistItem::class.java,
                playlistItemDeserializer
            )
            .registerTypeAdapter(
                SeriesVideoItem::class.java,
                seriesVideoItemDeserializer
            )
            .registerTypeAdapter(
                PurchasedSubscription::class.java,
                purchaseSubscriptionDeserializer
            )
            .registerTypeAdapter(
                Array<PurchasedSubscription>::class.java,
                purchasedSubscriptionsArrayDeserializer
            )
            .registerTypeAdapter(
                MinAppVersion::class.java,
                minAppVersionDeserializer
            )
            .create()
}
