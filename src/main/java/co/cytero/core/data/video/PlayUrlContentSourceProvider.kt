/*
 * Turns play-URL responses for EPG channels and videos into ContentSourceProvider results: either
 * a playable ContentSource or a LoadUrlException carrying one of the injected messages. Each
 * provide method maps the service's NetworkResult. Successes go through the response-specific
 * builders and failures through handleError. Both then pass through
 * tryReturnUnplayableOnPaymentError, which swaps payment-required errors for
 * PaymentOptionsNotProvided when user auth is disabled. Failures reported as NetworkResult.Error
 * therefore come back as Result.Error values inside a successful Single.
 */
package co.cytero.core.data.video

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.CyteroError
import co.cytero.core.api.model.response.VideoUrlResponse
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.entity.PlayableId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.entity.response.Dai
import co.cytero.core.data.network.entity.response.EpgUrlResponse
import co.cytero.core.data.network.entity.response.Stream
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.util.DPLog
import co.cytero.videoapp.util.ApplicationSettings
import com.google.gson.Gson
import io.reactivex.Single
import retrofit2.HttpException
import java.net.UnknownHostException

class PlayUrlContentSourceProvider(
    private val unavailableError: String,
    private val geoBlockingError: String,
    private val paymentError: String,
    private val epgPaymentError: String,
    private val paymentOptionsNotProvidedError: String,
    private val playUrlApiService: PlayUrlApiService,
    private val appSettings: ApplicationSettings
) : ContentSourceProvider {

    override fun provideEpgSource(id: EpgChannelId): Single<ContentSourceProvider.Result> =
        playUrlApiService.getEpgUrl(id)
            .map { result ->
                (when (result) {
                    is NetworkResult.Success ->
                        getEpgSource(id, result.data)
                    is NetworkResult.Error ->
                        handleError(id, result.exception)
                }).tryReturnUnplayableOnPaymentError()
            }

    override fun provideVideoSource(id: VideoId): Single<ContentSourceProvider.Result> =
        playUrlApiService.getVideoUrl(id)
            .map { result ->
                (when (result) {
                    is NetworkResult.Success -> getVideoSource(id, result.data)
                    is NetworkResult.Error -> handleError(id, result.exception)
                }).tryReturnUnplayableOnPaymentError()
            }

    private fun getEpgSource(id: EpgChannelId, response: EpgUrlResponse): ContentSourceProvider.Result {
        val bundles = response.bundleIds
        // A non-empty bundle list means the channel needs a bundle purchase, so the payment error
        // takes precedence over the stream type. A null or empty list falls through to the type
        // check.
        val showPpvForBundles = bundles?.isNotEmpty() ?: false
        return if (showPpvForBundles) {
            ContentSourceProvider.Result.Error(
                LoadUrlException.PaymentRequired.Bundle(
                    epgPaymentError, id, null,
                    bundleIds = bundles?.map { BundleId(it) } ?: emptyList(),
                    productIds = emptyList()
                )
            )
        } else {
            // Only the exact strings "stream" and "DAI" are recognised, and matching is
            // case-sensitive; any other type yields Unplayable.
            when (response.type) {
                "stream" -> getEpgStream(id, response.stream)
                "DAI" -> getEpgDai(id, response.dai)
                else -> ContentSourceProvider.Result.Error(
                    unplayable(id)
                )
            }
        }
    }

    /**
     * A playable URL needs all three conditions: the success flag, isNotCytero false, and a
     * non-empty url. Otherwise the purchase id lists decide which error is returned.
     */
    private fun getVideoSource(id: VideoId, response: VideoUrlResponse): ContentSourceProvider.Result =
        if (response.isSuccess && !response.isNotCytero && !response.url.isNullOrEmpty()) {
            ContentSourceProvider.Result.Success(
                ContentSource.Url(
                    response.url, response.urlType, response.isPaidAccess,
                    parseDrmConfiguration(response)
                )
            )
        } else {
            val bundleIds = response.bundleIds ?: emptyList()
            val productIds = response.productIds ?: emptyList()
            val rentalIds = response.rentalIds ?: emptyList()
            ContentSourceProvider.Result.Error(
                if (bundleIds.isNotEmpty() || productIds.isNotEmpty()) {
                    LoadUrlException.PaymentRequired.Bundle(
                        paymentError, id, response.recommendedBundleId?.let { BundleId(it) },
                        bundleIds = bundleIds.map { BundleId(it) },
                        productIds = productIds.map { BundleId(it) }
                    )
                } else if (rentalIds.isNotEmpty()) {
                    LoadUrlException.PaymentRequired.Rental(paymentError, id)
                } else {
                    unplayable(id)
                }
            )
        }

    /**
     * DRM is all-or-nothing: if any of the four fields is null, the URL is used with no DRM config
     * rather than a partial one.
     */
    private fun parseDrmConfiguration(response: VideoUrlResponse): ContentSource.Url.DrmConfig? {
        return if (response.drmType != null &&
                response.licenseUrl != null &&
                response.authHeaderName != null &&
                response.authToken != null) {
            ContentSource.Url.DrmConfig(
                response.drmType, response.licenseUrl, response.authHeaderName, response.authToken
            )
        } else {
            null
        }
    }

    /**
     * EPG streams carry no URL type, are not marked as paid access and have no DRM. A null stream
     * or an empty url gives Unplayable.
     */
    private fun getEpgStream(id: EpgChannelId, response: Stream?): ContentSourceProvider.Result =
        if (response != null && response.url.isNotEmpty()) {
            ContentSourceProvider.Result.Success(
                ContentSource.Url(response.url, null, false, null)
            )
        } else {
            ContentSourceProvider.Result.Error(
                unplayable(id)
            )
        }

    /**
     * A null Dai object or an empty assetId gives Unplayable; apiKey is passed through unchecked.
     */
    private fun getEpgDai(id: EpgChannelId, response: Dai?): ContentSourceProvider.Result =
        if (response != null && response.assetId.isNotEmpty()) {
            ContentSourceProvider.Result.Success(
                ContentSource.Dai(response.assetId, response.apiKey)
            )
        } else {
            ContentSourceProvider.Result.Error(
                unplayable(id)
            )
        }

    /**
     * An existing LoadUrlException passes through unchanged. Only HTTP 403 is inspected further;
     * other HTTP codes and an unknown host give NetworkError, and any other throwable gives
     * Unplayable.
     */
    private fun handleError(id: PlayableId, exception: Throwable): ContentSourceProvider.Result =
        ContentSourceProvider.Result.Error(
            when (exception) {
                is LoadUrlException -> exception
                is HttpException -> {
                    if (exception.code() == 403) {
                        // The error body is parsed as CyteroError JSON. A missing body makes Gson
                        // return null, so reading code throws; that exception, like any other
                        // parse failure, is caught here and turned into NetworkError.
                        try {
                            val cyteroError = Gson().fromJson(exception.response()
                                ?.errorBody()?.string(), CyteroError::class.java)
                            // 121 is the server's geoblocking error code
                            if (cyteroError.code == 121) {
                                LoadUrlException.Geoblocked(geoBlockingError, id)
                            } else {
                                networkError(id)
                            }
                        } catch (e: Throwable) {
                            DPLog.e(e)
                            networkError(id)
                        }
                    } else {
                        networkError(id)
                    }
                }
                is UnknownHostException -> networkError(id)
                else -> unplayable(id)
            }
        )

    /**
     * Success results are returned untouched. For an error whose reason is PaymentRequired (Bundle
     * or Rental), a disabled isUserAuthEnabled replaces it with PaymentOptionsNotProvided for the
     * same playableId. Otherwise the original error is kept.
     */
    private fun ContentSourceProvider.Result.tryReturnUnplayableOnPaymentError(): ContentSourceProvider.Result {
        val error = this as? ContentSourceProvider.Result.Error
        return if (error != null) {
            if (error.reason is LoadUrlException.PaymentRequired &&
                    !appSettings.isUserAuthEnabled) {
                ContentSourceProvider.Result.Error(
                    LoadUrlException.PaymentOptionsNotProvided(
                        paymentOptionsNotProvidedError, error.reason.playableId
                    )
                )
            } else {
                error
            }
        } else {
            this
        }
    }

    /**
     * NetworkError and Unplayable both use the unavailableError message, so callers can tell them
     * apart only by exception type.
     */
    private fun networkError(id: PlayableId): LoadUrlException.NetworkError =
        LoadUrlException.NetworkError(unavailableError, id)

    private fun unplayable(id: PlayableId): LoadUrlException.Unplayable =
        LoadUrlException.Unplayable(unavailableError, id)
}
