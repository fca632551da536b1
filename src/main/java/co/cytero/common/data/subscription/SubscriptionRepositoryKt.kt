/*
 * Picks a billing product type: "inapp" for one-time payments, otherwise "subs".
 */
@file:JvmName("SubscriptionRepositoryKt")

package co.cytero.common.data.subscription

import co.cytero.core.api.model.Subscription

internal val Subscription.productType: String
	get() = if (paymentFrequency == Subscription.FREQ_ONE_TIME) {
		"inapp"
	} else {
		"subs"
	}
