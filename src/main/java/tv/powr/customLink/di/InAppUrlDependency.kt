/*
 * Declares the objects a host component must expose so the in-app link screen's component can be
 * built from it.
 */
package tv.powr.customLink.di

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.di.modules.app.PlayUrlPlaceholders
import com.pelrotec.common.ads.UserIdProvider
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

/**
 * What the in-app link screen takes from its host component.
 */
interface InAppUrlDependency {
    fun screenAnalytics(): ScreenAnalytics

    fun userIdProvider(): UserIdProvider

    /**
     * The qualifier picks which placeholder processor binding the host supplies.
     */
    @PlayUrlPlaceholders
    fun urlPlaceholdersProcessor(): UrlPlaceholdersProcessor

    fun schedulers(): SchedulersSet
}
