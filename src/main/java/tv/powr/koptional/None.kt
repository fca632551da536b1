/*
 * Singleton empty Optional: toNullable and component1 both return null.
 */
package tv.powr.koptional

object None : Optional<Nothing>() {
	override fun toString(): String = "None"
	override fun toNullable(): Nothing? = null
	override operator fun component1(): Nothing? = null
}
