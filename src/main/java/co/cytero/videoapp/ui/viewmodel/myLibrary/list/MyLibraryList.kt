/*
 * Connects a RecyclerView-backed library list (View) to a paged video source and the download
 * repository (ViewModel). The view implementation builds a composite adapter from a poster
 * delegate and a loading delegate. It forwards poster clicks and long clicks through subjects and
 * exposes the adapter's load-more signal. The view model combines each data state from the source
 * with the latest downloads list and maps the videos to posters flagged as downloaded. It pushes
 * those posters to the view on the main scheduler, and sends load-more requests from the view back
 * to source.loadMore(); disposing the view model calls view.destroy().
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary.list

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.source.PagedSource
import co.cytero.core.data.source.State
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter.BaseLoadingAdapter
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter.MyLibraryListCompositeDelegateAdapter
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter.PosterAdapter

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.domail.Download

object MyLibraryList {
    interface View {
        val selectedItem: Observable<MyLibraryItem.Poster>

        val longClick: Observable<MyLibraryItem.Poster>

        fun setData(items: List<MyLibraryItem>)

        fun destroy()

        val needLoadMore: Observable<Unit>

        interface AdapterProvider {
            fun providePosterAdapter(onClick: (item: MyLibraryItem.Poster) -> Unit, onLongClick: (item: MyLibraryItem.Poster) -> Unit): PosterAdapter
            fun provideLoadingAdapter(): BaseLoadingAdapter
        }

        companion object {
            /**
             * Passed to the adapter as the load-more threshold. With 20 items, binding position 16
             * fires a signal because 20 - 16 = 4, which is less than 5; binding position 15 gives
             * 5 and does not fire.
             */
            private const val LOAD_MORE_ITEM_COUNT = 5
        }

        class Impl(
            parent: ViewGroup,
            layoutManager: RecyclerView.LayoutManager? = null,
            private val itemDecoration: RecyclerView.ItemDecoration? = null,
            adapterProvider: AdapterProvider
        ) : View {

            /**
             * The poster adapter gets selectedItem::onNext as its click callback, so each click on
             * a bound poster emits here. A PublishSubject only reaches current subscribers, so
             * clicks made before the view model subscribes are not delivered.
             */
            override val selectedItem: PublishSubject<MyLibraryItem.Poster> = PublishSubject.create()

            override val longClick: PublishSubject<MyLibraryItem.Poster> = PublishSubject.create()

            /**
             * The poster delegate claims MyLibraryItem.Poster items and the loading delegate
             * claims MyLibraryItem.Progress items, as decided by their isMatchingType checks.
             */
            private val listAdapter = MyLibraryListCompositeDelegateAdapter(
                arrayOf(
                    adapterProvider.providePosterAdapter(selectedItem::onNext, longClick::onNext),
                    adapterProvider.provideLoadingAdapter()
                ),
                LOAD_MORE_ITEM_COUNT
            )

            /**
             * The parent must contain a RecyclerView with the id list; the lookup happens while
             * the object is being constructed.
             */
            private val list: RecyclerView = ViewUtils.find(parent, R.id.list)

            init {
                // A null layout manager or decoration leaves the RecyclerView as it was.
                // setHasFixedSize(true) tells RecyclerView that changes to the adapter's content
                // do not change the list's own size.
                layoutManager?.let(list::setLayoutManager)
                itemDecoration?.let(list::addItemDecoration)
                list.adapter = listAdapter
                list.setHasFixedSize(true)
            }

            override val needLoadMore: Observable<Unit> = listAdapter.loadMoreSignal

            override fun setData(items: List<MyLibraryItem>) = listAdapter.submitList(items)

            /**
             * Empties the adapter and removes the decoration added in init, so reusing the same
             * RecyclerView does not stack decorations. The layout manager stays set.
             */
            override fun destroy() {
                listAdapter.submitList(listOf())
                itemDecoration?.let(list::removeItemDecoration)
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val onItemSelected: Observable<MyLibraryItem.Poster>

        val longClick: Observable<MyLibraryItem.Poster>

        class Impl(
            view: View,
            source: PagedSource<VideoItem>,
            downloadRepository: DownloadRepository,
            schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {
            override val onItemSelected: Observable<MyLibraryItem.Poster> = view.selectedItem

            override val longClick: Observable<MyLibraryItem.Poster> = view.longClick

            init {
                // plusAssign adds this disposable to the view model's set, so view.destroy() runs
                // when the view model is disposed.
                plusAssign(Observables.doOnDispose { view.destroy() })

                // ofType passes only State.Data emissions and drops every other State. The
                // unchecked cast is needed because a class literal loses the VideoItem type
                // argument.
                @Suppress("UNCHECKED_CAST")
                val videoSourceDataObservable = source.data
                    .ofType(State.Data::class.java) as Observable<State.Data<VideoItem>>

                val downloadsDataObservable = downloadRepository.downloads

                // combineLatest emits nothing until the source has produced a data state and the
                // repository has produced a downloads list. After that, a change in either one
                // rebuilds every poster; for example, a download that finishes re-maps the whole
                // list with updated isDownloaded flags.
                plusAssign(
                    Observables.combineLatest(
                        videoSourceDataObservable,
                        downloadsDataObservable
                    )
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { (state, downloads): Pair<State.Data<VideoItem>, List<Download>> ->
                            view.setData(state.items.map { video ->
                                MyLibraryItem.Poster(video, downloadRepository.isDownloaded(video, downloads))
                            })
                        }
                )

                // The adapter can signal on several consecutive binds near the end of the list, so
                // source.loadMore() may be called more than once in a row.
                plusAssign(
                    view.needLoadMore
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { source.loadMore() }
                )
            }
        }
    }
}
