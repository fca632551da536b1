package tv.powr.notifications

import co.cytero.videoapp.data.Session
import co.cytero.videoapp.util.AppSettings

/** The checks NotificationService runs before showing a push; each reads the current value when called. */
internal fun parentalGateEnabledCheck(): () -> Boolean = { AppSettings.isParentalGateEnabled() }

internal fun userAuthCheck(): () -> Boolean = { !Session.getInstance().isAnonymous }

internal fun userAllowedNotificationCheck(): () -> Boolean = { AppSettings.isNotificationsEnabled() }
