package co.cytero.videoapp.ui.settings

import co.cytero.ApplicationSettings

/**
 * The look of the screens (DEFAULT or BLAZE); AppearanceConfig.get() gives the application's.
 */
typealias AppearanceConfig = ApplicationSettings.Appearance
