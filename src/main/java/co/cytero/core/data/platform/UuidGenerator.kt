/*
 * Creates random version-4 UUIDs as strings in the standard 36-character hyphenated form.
 */
package co.cytero.core.data.platform

import java.util.UUID

interface UuidGenerator {

    fun createUuid(): String

    class Impl() : UuidGenerator {

        override fun createUuid(): String {
            return UUID.randomUUID().toString()
        }
    }

}
