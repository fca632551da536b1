package tv.powr.settings

import co.cytero.core.api.model.Consumer

object ConsumerSettingsUtil {

    /**
     * Builds a new wrapper on every call. Values are read from the consumer at each call.
     */
    @JvmStatic
    fun getConsumerSettings(consumer: Consumer): ConsumerSettings = ConsumerSettings(consumer)
}
