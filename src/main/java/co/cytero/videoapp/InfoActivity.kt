/*
 * Shows details for one video in a dismissible screen. Callers start it through start, which packs
 * the video uid and, depending on the group's concrete type, a playlist, channel or EPG id into
 * the intent. onCreate reads those extras, picks the matching info fragment and passes the whole
 * extras bundle on to it. Closing slides the screen down.
 */
package co.cytero.videoapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.EpgInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.VideoGroupEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.videoapp.ui.fragment.epg.LiveChannelInfoFragment
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoFragment

class InfoActivity : AppCompatActivity() {
    data class Parameters(val videoItemId: VideoId, val videoGroupEntity: VideoGroupEntity)

    companion object {

        const val KEY_VIDEO_ITEM_UID = "VIDEO_ITEM_UID"
        const val KEY_PLAYLIST_ID = "PLAYLIST_ID"
        const val KEY_CHANNEL_ID = "CHANNEL_ID"
        const val KEY_EPG_ID = "EPG_ID"

        fun start(activity: Activity, parameters: Parameters) {
            val videoGroupEntity = parameters.videoGroupEntity
            val intent = Intent(activity, InfoActivity::class.java).apply {
                putExtra(KEY_VIDEO_ITEM_UID, parameters.videoItemId.id)
                // Only the first matching type adds an extra; any other group type adds nothing
                // beyond the video uid.
                if (videoGroupEntity is PlayingVideoEntity) putExtra(KEY_PLAYLIST_ID, videoGroupEntity.id.value)
                else if (videoGroupEntity is ChannelInfoEntity) putExtra(KEY_CHANNEL_ID, videoGroupEntity.id.value)
                else if (videoGroupEntity is EpgInfoEntity) putExtra(KEY_EPG_ID, videoGroupEntity.assetsId)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_info)
        findViewById<View>(R.id.btn_close).apply {
            visibility = View.VISIBLE
            setOnClickListener { finish() }
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val args = intent.extras
        val videoId = args?.getString(KEY_VIDEO_ITEM_UID)
        // A missing uid, including a missing extras bundle, throws and stops the screen from being
        // built.
        if (videoId == null) {
            throw RuntimeException("Pass video uid for info displaying")
        } else {
            // Only the EPG id decides the fragment: when it is present, live channel info is
            // shown; otherwise video info is shown, even if a playlist or channel id was passed.
            val playlistId = args.getString(KEY_EPG_ID)
            if (playlistId != null) {

                fragmentTransaction.add(R.id.fragment_container, LiveChannelInfoFragment.newInstance(args)).commit()
            } else {
                fragmentTransaction.add(
                    R.id.fragment_container,
                    VideoInfoFragment.newInstance(args)
                ).commit()
            }
        }
    }

    override fun finish() {
        super.finish()
        // Uses no enter animation and slides the leaving screen down; it runs after super.finish
        // so the transition applies to this exit.
        overridePendingTransition(0, R.anim.slide_out_down)
    }
}
