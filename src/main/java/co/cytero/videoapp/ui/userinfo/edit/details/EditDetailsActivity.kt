/*
 * Hosts EditDetailsFragment, created with true and the black color, and leaves with a slide-down
 * exit animation when back is pressed.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.os.Bundle
import androidx.core.content.ContextCompat
import co.cytero.core.BaseActivity
import co.cytero.videoapp.R

class EditDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_details)
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val color = ContextCompat.getColor(this, R.color.black)
            val fragment = EditDetailsFragment.newInstance(true, color)
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit()
        }
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, R.anim.slide_out_down)
    }
}
