package co.cytero.di.modules.app.networking.json

import android.content.Context
import com.google.gson.Gson

/** The Gson of the shared Retrofit, built by GsonModule from DeserializersModule as the app's graph does. */
fun appGson(context: Context): Gson = GsonModule.provideGson(
    DeserializersModule.provideSubscriptionDeserializer(context),
    DeserializersModule.provideAdsConfigDeserializer(),
    DeserializersModule.provideAdsSourceDeserializer(context),
    DeserializersModule.provideVideoSourceDeserializer(),
    DeserializersModule.provideLeftMenuDeserializer(),
    DeserializersModule.provideLeftMenuItemDeserializer(),
    DeserializersModule.providePlayListItemDeserializer(),
    DeserializersModule.provideSeriesVideoItemDeserializer(),
    DeserializersModule.providePurchasedSubscriptionDeserializer(),
    DeserializersModule.providePurchasedSubscriptionsArrayDeserializer(),
    DeserializersModule.provideMinAppVersionDeserializer(context)
)
