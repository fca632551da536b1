package tv.powr.koptional

/**
 * A value that is either present ([Some]) or absent ([None]), for streams that cannot carry null.
 */
sealed class Optional<out T : Any> {

    /**
     * The held value, or null for None.
     */
    abstract fun toNullable(): T?

    /**
     * Destructuring, as in val (x) = opt, yields the held value or null.
     */
    abstract operator fun component1(): T?

    companion object {
        /**
         * Null gives None, anything else gives Some.
         */
        @JvmStatic
        fun <T : Any> toOptional(value: T?): Optional<T> = if (value == null) None else Some(value)
    }
}

data class Some<out T : Any>(val value: T) : Optional<T>() {
    override fun toString(): String = "Some($value)"
    override fun toNullable(): T = value
}

fun <T : Any> T?.toOptional(): Optional<T> = if (this == null) None else Some(this)

@JvmName("toOptionalOf")
fun <T : Any> toOptional(value: T?): Optional<T> = value.toOptional()
