/*
 * Turns the subtitle renditions reported by a ClosedCaptionsHelper into ClosedCaptions values for
 * the UI, and applies the user's caption choice. closedCaptionsHelper must be assigned before
 * getClosedCaptions is called, or the returned stream is empty. Each emission maps every rendition
 * to an Item, marks the rendition picked by ClosedCaptionsManager as suitable, and caches the
 * result in lastClosedCaptions.
 */
package co.cytero.common.viewmodels

import androidx.lifecycle.ViewModel
import co.cytero.common.playback.ClosedCaptionsHelper
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class ClosedCaptionsViewModel : ViewModel() {

  init {
    // Fills closedCaptionsManager during construction, so it is set before any method below can
    // run.
    CyteroApplication.getInstance().appComponent.inject(this)
  }

  var closedCaptionsHelper: ClosedCaptionsHelper? = null
  /**
   * Starts with no suitable item and an empty list, and afterwards holds the most recently mapped
   * result.
   */
  var lastClosedCaptions = ClosedCaptions(null, emptyList())
    private set

  @Inject
  lateinit var closedCaptionsManager: ClosedCaptionsManager

  fun getClosedCaptions(): Observable<ClosedCaptions> {
    // The helper is read only once, when this is called, so assigning closedCaptionsHelper later
    // has no effect on an Observable that was already returned.
    return closedCaptionsHelper?.let { helper ->
      helper.onSubtitlesChanged()
          .map { availableSubtitles: List<HlsMultivariantPlaylist.Rendition> ->
            val suitableSubtitle = closedCaptionsManager.getSuitableSubtitles(availableSubtitles)

            // Null whenever getSuitableSubtitles returns null, which leaves
            // ClosedCaptions.suitableItem null.
            val bestVersionItem = suitableSubtitle?.let {
              Item(
                  language = it.format.language,
                  id = it.format.id,
                  label = it.format.label,
              )
            }

            val items = availableSubtitles.map {
              Item(
                  language = it.format.language,
                  id = it.format.id,
                  label = it.format.label,
              )
            }

            val closedCaptions = ClosedCaptions(bestVersionItem, items)
            // Set as a side effect inside map, so it changes only while the returned Observable is
            // subscribed.
            lastClosedCaptions = closedCaptions
            lastClosedCaptions
          }
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
    } ?: run {
      DPLog.d("closedCaptionsHelper isn\'t initialized")
      // Completes without emitting, so subscribers receive no ClosedCaptions at all.
      Observable.empty()
    }
  }

  fun changeCCSettings(item: Item) {
    closedCaptionsManager.changeCCSettings(item.id, item.language)
    // When no helper is set, the refresh is skipped, but the manager still records the choice.
    closedCaptionsHelper?.refreshSubtitles()
  }

  /**
   * Represents item for caption.
   */
  data class Item(
      val language: String?,
      val id: String?,
      val label: String?
  )

  /**
   * Contains suitable item and list available captions.
   */
  data class ClosedCaptions(
      val suitableItem: Item?,
      val items: List<Item>
  )
}
