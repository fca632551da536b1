/*
 * Wraps another ContentSourceProvider and fills placeholder tokens in the URL it returns. Each
 * request waits for the wrapped provider's result, the user id and the privacy settings, builds a
 * placeholder map from them and passes the result through process. Only a successful URL source is
 * rewritten. Errors and other source kinds pass through unchanged.
 */
package co.cytero.core.data.video

import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.entity.VideoId

import com.pelrotec.common.ads.UserIdProvider

import io.reactivex.Single
import io.reactivex.functions.Function3

import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import tv.powr.privacy.PrivacyProvider
import tv.powr.privacy.PrivacySettings
import tv.powr.privacy.placeholders

class PostProcessContentSourceProvider(
    private val original: ContentSourceProvider,
    private val userIdProvider: UserIdProvider,
    private val privacyProvider: PrivacyProvider,
    private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor
) : ContentSourceProvider {

    /**
     * Single.zip waits for all three sources, and if any of them fails, the whole result fails.
     * Keys from privacy.placeholders() override the same keys set above, because Map plus keeps the
     * right side's value.
     */
    override fun provideEpgSource(id: EpgChannelId): Single<ContentSourceProvider.Result> = Single.zip(
        original.provideEpgSource(id),
        userIdProvider.provideId(),
        privacyProvider.providePrivacy(),
        Function3 { source: ContentSourceProvider.Result, userId: String, privacy: PrivacySettings ->
            val placeholders = mapOf(
                UrlPlaceholder.ChannelId to id.id,
                UrlPlaceholder.UserId to userId
            ) + privacy.placeholders()
            process(source, placeholders)
        })

    /**
     * Mirrors provideEpgSource, except that the requested id fills UrlPlaceholder.VideoUid instead
     * of ChannelId. It fails the same way if any of the three sources fails, and privacy
     * placeholders win on shared keys here too.
     */
    override fun provideVideoSource(id: VideoId): Single<ContentSourceProvider.Result> = Single.zip(
        original.provideVideoSource(id),
        userIdProvider.provideId(),
        privacyProvider.providePrivacy(),
        Function3 { source: ContentSourceProvider.Result, userId: String, privacy: PrivacySettings ->
            val placeholders = mapOf(
                UrlPlaceholder.VideoUid to id.id,
                UrlPlaceholder.UserId to userId
            ) + privacy.placeholders()
            process(source, placeholders)
        })

    /**
     * Rewrites a result only when it is a Success holding a ContentSource.Url. Every other
     * combination is returned as the same instance, so callers can pass any result through safely.
     */
    fun process(
        source: ContentSourceProvider.Result,
        additionalPlaceholders: Map<UrlPlaceholder, String>
    ): ContentSourceProvider.Result = if (source is ContentSourceProvider.Result.Success) {
        if (source.contentSource is ContentSource.Url) {
            val contentSource = source.contentSource
            // copy replaces only url, so other fields of the Url source carry over into the new
            // Success.
            ContentSourceProvider.Result.Success(contentSource.copy(
                url = urlPlaceholdersProcessor.process(contentSource.url, additionalPlaceholders)
            ))
        } else source
    } else source
}
