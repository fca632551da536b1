package co.cytero.videoapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.ui.viewmodel.contextmenu.ui.ContextMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * P18: the context menu of a card on the phone's discover screen: its info opens the item's info
 * sheet, and share hands on the item's link.
 */
@RunWith(RobolectricTestRunner::class)
class ContextMenuTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** Opens the context menu of the News shelf's first video and picks the action titled [title]. */
    private fun pick(main: MainActivity, title: String) {
        AppRun.shelfCards(main, "News", 2).getChildAt(0).findViewById<View>(R.id.context_menu).performClick()
        val request = AppRun.nextStarted(main)!!
        assertEquals(ContextMenuActivity::class.java.name, request.component?.className)
        AppRun.launch(request)
        fun actions() = ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.context_actions)
            ?.children?.mapNotNull { it.findViewById<TextView>(R.id.button) }?.toList().orEmpty()
        assertTrue(AppRun.idleUntil { actions().any { it.text.toString() == title } })
        actions().first { it.text.toString() == title }.performClick()
    }

    @Test
    fun aCardsMenuOpensItsInfoSheetAndSharesItsLink() = AppRun.startMain { main ->
        pick(main, "Info")
        val info = AppRun.nextStarted(main)!!
        assertEquals(InfoActivity::class.java.name, info.component?.className)
        assertTrue(info.getStringExtra(InfoActivity.KEY_CHANNEL_ID) != null)

        pick(main, "Share")
        val share = AppRun.nextStarted(main)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
    }
}
