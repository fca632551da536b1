/*
 * Declares the app's data operations, such as account changes, video, series, movie, channel and
 * category lookups and GIF creation, as calls that mostly return RxJava Single or Observable
 * sources, so nothing runs until a caller subscribes. PrepareManager.Impl in this document uses
 * only getSeries, and it waits for that call to succeed, then drops its result.
 */
package co.cytero.common.data

import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Season
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import io.reactivex.Observable
import io.reactivex.Single
import java.util.ArrayList
import java.util.Calendar

/**
 * Each call returns an RxJava source.
 */
interface IDataRepository {
    fun getConsumer(): Single<Consumer>

    fun changePassword(
            currentPassword: String,
            newPassword: String): Single<ChangePasswordResponse>

    fun changeEmail(email: String, password: String): Single<ChangeEmailResponse>

    fun changeUserDetailsDetails(
            firstName: String,
            lastName: String,
            gender: Gender,
            dateOfBirth: Calendar?): Single<ChangeUserDetailsResponse>

    fun resetPassword(email: String): Single<ResetPasswordResponse>

    fun getDirectoryChannels(directoryId: String): Single<List<Channel>>

    fun getVideo(videoUid: String): Single<VideoItem>
    fun getVideoByGuid(uid: String): Single<VideoItem>
    fun getSeries(uid: String): Single<VideoItem>
    fun getMovie(uid: String): Single<VideoItem>
    fun getMovieExtras(movieUid: String): Single<List<VideoItem>>
    /**
     * Returned as an Observable rather than a Single, so the source may emit any number of
     * GifResponse items before completing.
     */
    fun createGif(videoUid: String, timeMarker: Long): Observable<GifResponse>
    fun getCategoryContent(categoryId: String): Single<CategoryContent>

    fun getChannels(): Single<List<Channel>>
    fun getSeriesExtras(seriesUid: String): Single<List<VideoItem>>
    fun getSeriesSeason(seriesUid: String, seasonIndex: Int): Single<Season>

    fun getPlaylistVideos(id: String): Single<List<VideoItem>>
    fun getClientInfo(): Single<ClientInfo>

    fun getChannelDetails(channelId: String): Single<Channel>

    fun loadLiveEvents(
            channelId: String,
            currentSize: Int): Single<VideoItems>

    fun receiveStartInfo(): Single<Boolean>
    /**
     * Also an Observable, so it may emit a fresh list each time items for the channel arrive, not
     * just once.
     */
    fun onChannelItemsLoaded(ch: Channel): Observable<ArrayList<VideoItem>>
    /**
     * Unlike the other members, this returns nothing to subscribe to, so any loaded items can only
     * be seen through other members such as onChannelItemsLoaded.
     */
    fun loadMoreChannelItemsIfNeeded(channel: Channel)
}
