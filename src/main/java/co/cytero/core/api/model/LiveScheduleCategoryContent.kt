package co.cytero.core.api.model

/**
 * The live schedule tab of a category list; its events are loaded by the schedule screen.
 */
data class LiveScheduleCategoryContent(
    override var categoryId: String?,
    override var title: String?
) : Content()
