package co.cytero.common.playback.tv

import co.cytero.common.playback.PlaybackManagerCallback

/**
 * The TV playback screen's callback: one method, so Java hosts can pass a lambda.
 */
interface TVPlaybackManagerCallback : PlaybackManagerCallback
