package co.cytero.core.util

import java.util.UUID

object CyteroIdsGenerator {

    @JvmStatic
    fun randomSegmentId(): String {
        // A UUID string is 36 chars, so the result is always 10, for example "1b4e28ba-2" becomes
        // "1b4e28ba_2".
        val initialId = UUID.randomUUID().toString()
        val correctLengthId =
            if (initialId.length > 10) initialId.substring(0, 10)
            else initialId
        return correctLengthId.replace("-", "_")
    }

    /**
     * Creates unique anonymous ID.
     *
     * @param microsite prefix of the ID
     * @return generated ID
     */
    @JvmStatic
    fun createAnonymousId(microsite: String): String = "${microsite}_${UUID.randomUUID()}"
}
