/*
 * Maps host lifecycle callbacks onto one BasePlaybackManager: start and stop switch the media
 * session on and off, pause forces a pause, view destruction clears it and destruction releases
 * it.
 */
package co.cytero.common.playback

import co.cytero.core.analytics.AnalyticsHelper

class UiConnector(
   private val commonPlaybackManager: BasePlaybackManager,
) {


   fun onStart() {
      commonPlaybackManager.setMediaSessionActive(true)
   }

   fun onPause() {
      commonPlaybackManager.forcePause()
   }

   fun onStop() {
      commonPlaybackManager.setMediaSessionActive(false)

      // Stop analytics use the player's position and duration as read after the media session is
      // switched off.
      val playerConnector = commonPlaybackManager.connector.playerConnector
      AnalyticsHelper.videoPlayingStopped(
         playerConnector.currentPosition,
         playerConnector.duration,
         false
      )
   }


   fun onDestroyView() {
      commonPlaybackManager.clear()
   }

   fun onDestroy() {
      commonPlaybackManager.release()
   }
}
