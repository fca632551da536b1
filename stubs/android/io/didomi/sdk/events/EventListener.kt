/*
 * Stand-in for the Didomi consent SDK's events (io.didomi.sdk.events): the Maven registry does not
 * serve the SDK. Only the events the app listens to.
 */
package io.didomi.sdk.events

/** Receives the consent service's events; override the ones of interest. */
open class EventListener {

    open fun showNotice(event: ShowNoticeEvent) {}

    open fun consentChanged(event: ConsentChangedEvent) {}
}

class ShowNoticeEvent

class ConsentChangedEvent
