/*
 * Supplies Gson with one JsonDeserializer per API model type, and GsonModule registers each of
 * them on the shared Gson. The Subscription, AdsSource and MinAppVersion deserializers each take a
 * string resource picked by DeviceUtils.isTV(), so one payload can parse differently on TV and on
 * phone. The other providers take no arguments. None of the providers has a scope, so each
 * injection builds a new instance.
 */
package co.cytero.di.modules.app.networking.json

import android.content.Context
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
import co.cytero.core.api.model.serializer.AdsConfigDeserializer
import co.cytero.core.api.model.serializer.AdsSourceDeserializer
import co.cytero.core.api.model.serializer.LeftMenuDeserializer
import co.cytero.core.api.model.serializer.LeftMenuItemDeserializer
import co.cytero.core.api.model.serializer.MinAppVersionDeserializer
import co.cytero.core.api.model.serializer.PlaylistItemDeserializer
import co.cytero.core.api.model.serializer.PurchasedSubscriptionDeserializer
import co.cytero.core.api.model.serializer.PurchasedSubscriptionsArrayDeserializer
import co.cytero.core.api.model.serializer.SeriesVideoItemDeserializer
import co.cytero.core.api.model.serializer.SubscriptionDeserializer
import co.cytero.core.api.model.serializer.VideoSourceDeserializer
import co.cytero.core.api.model.util.DeviceUtils
import co.cytero.videoapp.R
import com.google.gson.JsonDeserializer
import dagger.Module
import dagger.Provides

@Module
object DeserializersModule {

    @Provides
    fun provideSubscriptionDeserializer(context: Context): JsonDeserializer<Subscription> {
        // The TV or app key is resolved when the provider runs, and that string is fixed in the
        // deserializer for its whole life.
        val platformName = context.getString(
            if (DeviceUtils.isTV()) {
                R.string.bundle_platform_tv_key
            } else {
                R.string.bundle_platform_app_key
            }
        )
        // SubscriptionDeserializer gets the resolved string, not the resource id, so it needs no
        // Context of its own.
        return SubscriptionDeserializer(platformName)
    }

    @Provides
    fun provideAdsConfigDeserializer(): JsonDeserializer<AdsConfig> {
        return AdsConfigDeserializer()
    }

    @Provides
    fun provideAdsSourceDeserializer(context: Context): JsonDeserializer<AdsSource> {
        // Uses the same TV branch as the subscription key but reads separate ads-source resources,
        // so each can change on its own.
        val platform = context.getString(
            if (DeviceUtils.isTV()) {
                R.string.android_tv_ads_source
            } else {
                R.string.android_ads_source
            }
        )
        return AdsSourceDeserializer(platform)
    }

    @Provides
    fun provideVideoSourceDeserializer(): JsonDeserializer<VideoSource> {
        return VideoSourceDeserializer()
    }

    @Provides
    fun provideLeftMenuDeserializer(): JsonDeserializer<LeftMenu> {
        return LeftMenuDeserializer()
    }

    @Provides
    fun provideLeftMenuItemDeserializer(): JsonDeserializer<LeftMenuItem> {
        return LeftMenuItemDeserializer()
    }

    @Provides
    fun providePlayListItemDeserializer(): JsonDeserializer<PlaylistItem> {
        return PlaylistItemDeserializer()
    }

    @Provides
    fun provideSeriesVideoItemDeserializer(): JsonDeserializer<SeriesVideoItem> {
        return SeriesVideoItemDeserializer()
    }

    @Provides
    fun providePurchasedSubscriptionDeserializer(): JsonDeserializer<PurchasedSubscription> {
        return PurchasedSubscriptionDeserializer()
    }

    /**
     * Bound as its own type, separate from the single-item deserializer, because GsonModule
     * registers it for the array class.
     */
    @Provides
    fun providePurchasedSubscriptionsArrayDeserializer(): JsonDeserializer<Array<PurchasedSubscription>> {
        return PurchasedSubscriptionsArrayDeserializer()
    }

    @Provides
    fun provideMinAppVersionDeserializer(context: Context): JsonDeserializer<MinAppVersion> {
        // Chooses which platform entry MinAppVersionDeserializer reads, based on the same TV
        // check.
        val platform = context.getString(
            if (DeviceUtils.isTV()) {
                R.string.min_app_version_platform_tv_key
            } else {
                R.string.min_app_version_platform_app_key
            }
        )
        return MinAppVersionDeserializer(platform)
    }
}
