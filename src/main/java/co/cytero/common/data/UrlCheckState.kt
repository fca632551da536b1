package co.cytero.common.data

/** What UrlUtils.checkUrl reads from a play URL: playable, or the kind of failure its placeholder names. */
enum class UrlCheckState {
    CORRECT,
    PRIVATE,
    GEOBLOCKING,
    UNPLAYBLE
}
