package co.cytero.core.data.entity

/**
 * Who may play an item, from the server's "accessType" string.
 */
enum class AccessType(val value: String) {
    FREE("free"),
    REQUIRES_LOGIN("requires login");

    companion object {
        /**
         * Matched case-insensitively. A null or unknown value needs no login, so it gives FREE.
         */
        fun typeOf(value: String?): AccessType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: FREE
    }
}
