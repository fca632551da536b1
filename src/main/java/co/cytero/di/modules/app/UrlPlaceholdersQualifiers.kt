package co.cytero.di.modules.app

import javax.inject.Qualifier

/**
 * Keep the UrlPlaceholdersProcessor bindings apart: ad tags, play URLs and artwork URLs.
 */
@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class AdsPlaceholders

@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class PlayUrlPlaceholders

@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class ArtworkUrlPlaceholders
