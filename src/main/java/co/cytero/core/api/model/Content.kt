/*
 * Sealed base for content types; each subtype supplies a mutable category id and title.
 */
package co.cytero.core.api.model

sealed class Content {
    abstract var categoryId: String?
    abstract var title: String?
}
