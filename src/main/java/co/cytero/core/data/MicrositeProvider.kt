package co.cytero.core.data

import co.cytero.videoapp.util.AppSettings

interface MicrositeProvider {

    fun getMicrosite(): String

    class Impl(): MicrositeProvider {
        override fun getMicrosite(): String {
            // Reads AppSettings on every call, and nothing is cached here.
            return AppSettings.getMicrosite()
        }
    }


}
