package co.cytero.tvapp.ui.playback

/**
 * Decides what plays when the current video ends. Without a queue nothing follows, so the queue
 * completes at once.
 */
abstract class PlayNextState(private val queueHandler: IVideoQueueHandler) {

    open fun playNext() {
        queueHandler.onQueueCompleted()
    }

    /**
     * Called when the player goes away; subclasses drop pending work here.
     */
    open fun release() {
    }
}
