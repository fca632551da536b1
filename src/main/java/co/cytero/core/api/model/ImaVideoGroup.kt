package co.cytero.core.api.model

/**
 * What the IMA ads code reads from the group a video plays in, to fill ad URL placeholders.
 */
interface ImaVideoGroup {
    val channelsTitle: String?
    val channelsCode: String?
}
