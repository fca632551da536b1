/*
 * Remembers the user's caption choice and applies it again to whichever caption source is current.
 * Selections go into one subject. The first pipeline copies them into a saved subject only while
 * the current list is non-empty. The second pipeline applies the saved value again whenever the
 * list, the source or the saved value changes.
 */
package tv.powr.videoplayer.closedCaption

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.subjects.BehaviorSubject
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

class ClosedCaptionManager(
    disposable: CompositeDisposable,
    private val closedCaptionSource: Observable<Optional<ClosedCaptionSource>>
) {
    /**
     * Raw requests from the public methods; it has no start value, so nothing flows until one is
     * made.
     */
    private val closedCaptionSelection =
        BehaviorSubject.create<Optional<ClosedCaption>>()
    /**
     * Keeps the last accepted choice across source switches and empty lists, so a later source can
     * match it.
     */
    private val savedClosedCaption =
        BehaviorSubject.create<Optional<ClosedCaption>>()

    /**
     * switchMap drops the old source's list, and replay(1).refCount() gives every subscriber the
     * latest list over one upstream subscription.
     */
    val closedCaptions: Observable<List<ClosedCaption>> =
        closedCaptionSource.switchMap { closedCaptionSource ->
            when (closedCaptionSource) {
                None -> Observable.just(emptyList())
                is Some -> closedCaptionSource.value.closedCaptions.distinctUntilChanged()
            }
        }.replay(1)
            .refCount()

    init {
        // withLatestFrom drops selections made before the list's first emission.
        disposable.add(closedCaptionSelection.withLatestFrom(closedCaptions, BiFunction { first: Optional<ClosedCaption>, second: List<ClosedCaption> -> Pair(first, second) })
            .subscribe { (selectedClosedCaption, closedCaptions) ->
                //only save the selection when closed captions are available
                if (closedCaptions.isNotEmpty()) savedClosedCaption.onNext(
                    selectedClosedCaption
                )
            })

        // combineLatest waits until all three have emitted, so nothing is applied before a choice
        // is first saved.
        disposable.add(Observable.combineLatest(
            closedCaptions,
            closedCaptionSource,
            savedClosedCaption,
            Function3<List<ClosedCaption>, Optional<ClosedCaptionSource>, Optional<ClosedCaption>, Triple<List<ClosedCaption>, Optional<ClosedCaptionSource>, Optional<ClosedCaption>>> { t1, t2, t3 ->
                Triple(t1, t2, t3)
            })
            .subscribe { (closedCaptions, closedCaptionSource, savedClosedCaption) ->
                when (savedClosedCaption) {
                    // A saved clear turns captions off on the current source, if there is one.
                    None -> closedCaptionSource.toNullable()?.clearClosedCaptionSelection()
                    is Some -> {
                        val matchingCaption =
                            closedCaptions.firstOrNull { caption ->
                                caption.isEqual(savedClosedCaption.value)
                            }

                        // When nothing matches, the source keeps its own selection and the saved
                        // choice waits for a later list.
                        matchingCaption?.let {
                            closedCaptionSource.toNullable()?.selectClosedCaption(it)
                        }
                    }
                }
            })
    }

    /**
     * Selects a Closed Caption.  This *MUST BE* one of the closed captions emitted by [closedCaptions]
     *
     * If called before [closedCaptions] emits any values, this function will not do anything
     */
    fun selectClosedCaption(closedCaption: ClosedCaption) {
        closedCaptionSelection.onNext(Some(closedCaption))
    }

    /**
     * Clears the closed caption selection to disable subtitles.
     */
    fun clearClosedCaptionSelection() {
        closedCaptionSelection.onNext(None)
    }
}
