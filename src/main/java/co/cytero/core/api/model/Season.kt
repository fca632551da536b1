package co.cytero.core.api.model

import java.io.Serializable

/**
 * The episodes of one season of a series.
 */
data class Season(
    /** Season number as the episodes endpoint takes it. */
    val number: Int,
    val episodes: List<VideoItem>
) : Serializable
