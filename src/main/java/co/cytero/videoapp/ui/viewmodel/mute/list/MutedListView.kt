/*
 * Renders muted users in a RecyclerView through an async diffing adapter. Each row's unmute tap
 * goes into one PublishSubject, which is exposed as onUnmuteClicked and also passed to every
 * MutedListUnmuteView made by createUnmuteView, so subscribers of either receive the same clicks.
 */
package co.cytero.videoapp.ui.viewmodel.mute.list

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.mute.user.unmute.Unmute
import io.reactivex.subjects.PublishSubject

class MutedListView(private val root: ViewGroup) : MutedList.View {

    private val recyclerView: RecyclerView = root.find(R.id.list)
    private val progress: ProgressBar = root.find(R.id.progress)

    /**
     * A PublishSubject only delivers clicks that happen after subscription, so taps made before
     * anyone subscribes are dropped.
     */
    override val onUnmuteClicked: PublishSubject<MuteViewData> = PublishSubject.create()

    private val adapter = AsyncCompositeDelegateAdapter(
            muteViewDataDiff,
            MutedUserAdapter(onUnmuteClicked::onNext)
    )

    override fun setUsers(users: List<MuteViewData>) {
        adapter.submitList(users)
    }

    override fun setProgressVisibility(isVisible: Boolean) {
        progress.setVisibilityWithFade(isVisible)
    }

    override fun createUnmuteView(): Unmute.View = MutedListUnmuteView(root, onUnmuteClicked)

    /**
     * Runs after the property initialisers, so the adapter already exists when it is attached.
     */
    init {
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
    }
}
