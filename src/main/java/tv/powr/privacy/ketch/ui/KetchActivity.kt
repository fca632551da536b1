/*
 * Hosts a KetchFragment built from the KetchConfig passed in the KETCH_CONFIG intent extra, and
 * slides out downward when finished.
 */
package tv.powr.privacy.ketch.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import co.cytero.videoapp.R
import tv.powr.privacy.ketch.domain.KetchConfig
import tv.powr.privacy.ketch.ui.mobile.KetchFragment

class KetchActivity : AppCompatActivity(R.layout.activity_ketch) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and replacing it again would rebuild it.
        if (savedInstanceState == null) {
            // A missing extra throws IllegalArgumentException here.
            val config = requireNotNull(intent.getParcelableExtra<KetchConfig>(KETCH_CONFIG))
            supportFragmentManager.commit {
                replace(R.id.root, KetchFragment.newInstance(config))
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_down)
    }

    companion object {
        const val KETCH_CONFIG = "ketch_config"
    }
}
