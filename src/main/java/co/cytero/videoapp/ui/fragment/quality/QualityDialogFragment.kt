/*
 * Shows a bottom sheet for picking video quality from a fixed list. A tap saves the choice through
 * the injected quality source and rebuilds the list so the check mark follows it. It then tells a
 * listening parent fragment and closes the sheet shortly after.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.cytero.core.data.playback.quality.GlobalQualitiesSource
import co.cytero.core.data.playback.quality.Quality
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import javax.inject.Inject

class QualityDialogFragment : BottomSheetDialogFragment(), QualityListener {

    companion object {
        // 0 stands for automatic quality
        private val qualities: List<Int> = listOf(
            0, 1080, 720, 460, 270, 180
        )
    }

    private lateinit var qualityRecycler: RecyclerView

    @Inject
    lateinit var qualitySource: GlobalQualitiesSource

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so qualitySource is set before any click can reach
        // onClick.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_quality, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        qualityRecycler = view.find<RecyclerView>(R.id.qualityRecycler).apply {
            layoutManager = LinearLayoutManager(view.context)
        }

        refreshAdapter()
    }

    override fun onClick(quality: Int) {
        // 0 maps to Quality.Auto; any other value, such as 720, becomes Quality.Manual(720).
        qualitySource.setQuality(if (quality == 0) Quality.Auto else Quality.Manual(quality))
        // A fresh adapter rebinds every row, so each row reads the stored quality again for its
        // check mark.
        refreshAdapter()
        (parentFragment as? QualityListener)?.onClick(quality)
        // The 150 ms delay keeps the new check mark visible for a moment. isAdded skips the
        // dismissal if the fragment is already gone, and dismissing with state loss still works
        // after state is saved.
        Handler().postDelayed({
            if (isAdded) this@QualityDialogFragment.dismissAllowingStateLoss()
        },150)
    }

    private fun refreshAdapter() {
        qualityRecycler.adapter = QualityAdapter(
            this,
            qualities
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is BottomSheetDialog) {
            // The sheet opens at full height and cannot be swiped down.
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.isDraggable = false
        }
        return dialog
    }
}
