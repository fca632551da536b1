/*
 * Exposes a consumer's legal document links and support address, each falling back to a fixed
 * default when the configuration or that one value is missing or blank. Every getter reads the
 * consumer again on each access, so nothing is cached.
 */
package tv.powr.settings

import co.cytero.core.api.model.Consumer

class ConsumerSettings(private val consumer: Consumer) {

    /**
     * A blank value, such as only spaces, counts as missing, and each getter below repeats this
     * check.
     */
    val privacyUrl: String get() {
        return consumer.consumerConfiguration?.privacyUrl.let {
            if (it.isNullOrBlank())
                "https://vendor.example/legal/privacy/"
            else it
        }
    }

    val privacyTxtUrl: String get() {
        return consumer.consumerConfiguration?.privacyTxtUrl.let {
            if (it.isNullOrBlank())
                "https://vendor.example/vendor-privacy.txt"
            else it
        }
    }

    val termsUrl: String get() {
        return consumer.consumerConfiguration?.termsUrl.let {
            if (it.isNullOrBlank())
                "https://vendor.example/legal/tos/"
            else it
        }
    }

    val termsTxtUrl: String get() {
        return consumer.consumerConfiguration?.termsTxtUrl.let {
            if (it.isNullOrBlank())
                "https://vendor.example/vendor-tos.txt"
            else it
        }
    }

    val supportEmail: String get() {
        return consumer.consumerConfiguration?.supportEmail.let {
            if (it.isNullOrBlank())
                "support@vendor.example"
            else it
        }
    }
}
