package co.cytero.core

import co.cytero.ApplicationConfig
import co.cytero.videoapp.CyteroApplication

abstract class CoreApplication : CyteroApplication() {

    companion object {
        lateinit var config: ApplicationConfig
            private set
    }

    override fun onCreate() {
        // Assigned before super.onCreate so code run from CyteroApplication.onCreate can read
        // config. Reading it earlier throws UninitializedPropertyAccessException.
        config = setup()
        initLogger()
        super.onCreate()
    }

    /**
     * Returns [ApplicationConfig] with all information about application.
     */
    abstract fun setup(): ApplicationConfig

    private fun initLogger() {
    }
}
