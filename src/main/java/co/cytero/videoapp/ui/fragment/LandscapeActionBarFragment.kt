package co.cytero.videoapp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.cytero.videoapp.R

/**
 * The phone main screen's action bar: menu (or back), search, and on the right share, info,
 * player settings and cast, each shown as BaseActionBarFragment's state says.
 */
class LandscapeActionBarFragment : BaseActionBarFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_action_bar, container, false).also { initViews(it) }
}
