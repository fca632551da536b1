package co.cytero.core.platform.permissions.requester.requestcodes

import kotlin.random.Random

interface RequestCodeGenerator {

    fun generate(): Int

    /**
     * Random codes in the lower 16 bits, the range Activity and Fragment accept for permission
     * requests.
     */
    object Default : RequestCodeGenerator {
        override fun generate(): Int = Random.nextInt(0, 0x10000)
    }
}
