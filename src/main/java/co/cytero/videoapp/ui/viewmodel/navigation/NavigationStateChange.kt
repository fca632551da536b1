/*
 * Value object for one navigation step, pairing the state left with the state entered; either side
 * may be null.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

class NavigationStateChange(
    val prev: NavigationState?,
    val current: NavigationState?
) {

    override fun equals(other: Any?): Boolean =
        other is NavigationStateChange &&
                other.current == current &&
                other.prev == prev

    override fun toString(): String = "NavigationStateChange: [$prev] -> [$current]"

    override fun hashCode(): Int {
        // Null sides hash as 0, consistent with equals comparing both fields.
        var result = prev?.hashCode() ?: 0
        result = 31 * result + (current?.hashCode() ?: 0)
        return result
    }
}
