package co.cytero.core.api.model

/**
 * The live TV guide tab of a category list; its channels are loaded by the guide itself.
 */
data class EpgCategoryContent(
    override var categoryId: String?,
    override var title: String?
) : Content()
