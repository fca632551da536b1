/*
 * Holds three Long values describing video playback progress, with no logic of its own.
 */
package co.cytero.core.analytics.entity

data class VideoProgressAnalyticsEntity(
        val duration: Long,
        val videoDuration: Long,
        val currentVideoProgress: Long
)
