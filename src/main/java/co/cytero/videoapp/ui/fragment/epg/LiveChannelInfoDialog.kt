/*
 * Shows the programme currently airing on one live channel. At construction, the view model
 * requests the channel from EpgRepository once and handles the result on the main scheduler. It
 * shows either the current entry's title, category, time range and description or a no-info
 * message. A successful result with no current entry and an error both lead to the no-info
 * message, and any other result leaves the view untouched.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.view.ViewGroup
import androidx.core.view.isVisible
import co.cytero.common.data.epg.EpgRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.getDefaultLocal
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroTextView
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat

object LiveChannelInfoDialog {
    interface View {
        fun setEntry(entry: LiveChannel.Entry)
        fun setNoInfoError()

        class Impl(parent: ViewGroup): View {
            private val tvTitle: CyteroTextView = parent.find(R.id.tv_title)
            private val tvCategory: CyteroTextView = parent.find(R.id.tv_category)
            private val tvTime: CyteroTextView = parent.find(R.id.tv_time)
            private val tvDescription: CyteroTextView = parent.find(R.id.tv_description)


            override fun setEntry(entry: LiveChannel.Entry) {
                tvTitle.text = entry.title
                tvCategory.text = entry.category
                // The category text is always assigned, but the field is hidden when the category
                // is null or blank.
                tvCategory.isVisible = entry.category?.isNotBlank() ?: false
                tvTime.text = entry.formattedTime()
                tvDescription.text = entry.description
            }

            // The start and stop times are passed, in that order, as the two format arguments of
            // the epg_duration_template string.
            private fun LiveChannel.Entry.formattedTime(): String {
                // This uses the short time style in getDefaultLocal(). A new formatter is built for
                // each call.
                val timeFormatter = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, getDefaultLocal())

                return tvTime.resources.getString(
                        R.string.epg_duration_template,
                        timeFormatter.format(startTime),
                        timeFormatter.format(stopTime)
                )
            }

            // Only the title is replaced, so the other fields keep whatever text they already
            // held.
            override fun setNoInfoError() {
                tvTitle.setText(R.string.mr_controller_no_info_available)
            }
        }
    }


    interface ViewModel: Disposable, AddDisposable {
        class Impl(
            view: View,
            epgRepository: EpgRepository,
            schedulersSet: SchedulersSet,
            epgId: String,
            channelId: String
        ): BaseViewModel(), ViewModel {
            init {
                // This is the only subscription, so disposing the view model cancels a request
                // that is still pending.
                plusAssign(
                        epgRepository.getLiveChannel(epgId, channelId)
                                .observeOn(schedulersSet.main)
                                .subscribeNoErrors { result ->
                                    when (result) {
                                        is NetworkResult.Success -> {
                                            val entry = result.data.currentEntry
                                            // The type check also rejects a null currentEntry,
                                            // which sends the no-info path.
                                            if (entry is LiveChannel.Entry) {
                                                view.setEntry(entry)
                                            } else {
                                                view.setNoInfoError()
                                            }
                                        }
                                        is NetworkResult.Error -> {
                                            // An error result shows the same message as a
                                            // successful result without a current entry.
                                            view.setNoInfoError()
                                        }
                                        else -> Unit
                                    }

                                }
                )
            }
        }
    }
}
