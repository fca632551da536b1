/*
 * Constant key names for the ad ID and app set ID parameters.
 */
package tv.powr.privacy.ketch

object ConfigParams {
    const val AD_ID = "aaid"
    const val APP_SET_ID = "appsetid"
}
