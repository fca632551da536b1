/*
 * Shows the activity_muted_list layout as its content and adds no behaviour of its own.
 */
package co.cytero.videoapp.ui.viewmodel.mute

import androidx.appcompat.app.AppCompatActivity
import co.cytero.videoapp.R

class MutedListActivity : AppCompatActivity(R.layout.activity_muted_list)
