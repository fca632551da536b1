/*
 * Hosts the consent screen by adding a KetchFragment to the root container once.
 */
package tv.powr.privacy.ketch.ui.tv

import android.os.Bundle

import androidx.fragment.app.commit

import co.cytero.tvapp.ui.activity.base.NonRecoverableActivity
import co.cytero.videoapp.R

class KetchActivity : NonRecoverableActivity(R.layout.tv_activity_ketch) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isTaskRecreating) return
        // Skipped on recreation because the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(R.id.root, KetchFragment.newInstance())
            }
        }

    }
}
