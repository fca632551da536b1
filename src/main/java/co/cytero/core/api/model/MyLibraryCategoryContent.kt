package co.cytero.core.api.model

/**
 * The "my library" entry of a category list; its movies and series are loaded by the library screen.
 */
data class MyLibraryCategoryContent(
    override var categoryId: String?,
    override var title: String?
) : Content()
