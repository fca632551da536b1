/*
 * Emits the current channel each time the channel details screen becomes visible, and passes the
 * lock icon service's stream through unchanged. setChannel and screenVisible feed two
 * PublishSubjects that are combined, and the result goes to channelSelected on the Android main
 * thread. The subscription lives from construction until onCleared. The factory builds this view
 * model with the service it was given.
 */
package co.cytero.videoapp.ui.fragment.channeldetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.funnel.lock.ILockIconService
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.rx2.plusAssign
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

class ChannelViewModel(lockIconService: ILockIconService) : ViewModel() {

    private val visibile = PublishSubject.create<Unit>()
    private val currentChannel = PublishSubject.create<Channel>()

    private val disposables = CompositeDisposable()


    val channelSelected: PublishSubject<Channel> = PublishSubject.create<Channel>()
    val lockIconsToShow: Observable<List<VideoItem>> = lockIconService.lockIconsToShow

    init {
        // Nothing is emitted until both subjects have emitted once. After that, each visibility
        // signal or new channel re-emits the latest channel. Example: setChannel(A) then
        // screenVisible() gives A, a second screenVisible() gives A again, and setChannel(B) gives
        // B.
        val channelOnScreenVisible = Observable.combineLatest(visibile, currentChannel, BiFunction<Unit, Channel, Channel> { _, ch -> ch })
                .observeOn(AndroidSchedulers.mainThread())
        // channelSelected is used as the observer here, so its own subscribers receive these
        // emissions.
        disposables += channelOnScreenVisible.subscribeNoErrors(channelSelected)
    }

    override fun onCleared() {
        // After disposal, further calls to setChannel or screenVisible no longer reach
        // channelSelected.
        disposables.dispose()
        super.onCleared()
    }

    fun setChannel(channel: Channel) {
        currentChannel.onNext(channel)
    }

    fun screenVisible(){
        visibile.onNext(Unit)
    }
}

/**
 * Builds the ChannelViewModel of the channel details screen.
 */
class ChannelViewModelFactory(
    private val lockIconService: ILockIconService
) : ViewModelProvider.Factory {

    /**
     * ChannelViewModel is returned whatever class is requested, so the cast only holds when the
     * caller asks for ChannelViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ChannelViewModel(lockIconService) as T
}
