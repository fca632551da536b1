@file:JvmName("ConsumerSettingsUtil")

package tv.powr.settings

import co.cytero.core.api.model.Consumer

/**
 * Builds a new wrapper on every access. Values are read from the consumer at each call.
 */
val Consumer.consumerSettings: ConsumerSettings
    get() = ConsumerSettings(this)
