package co.cytero.videoapp.util

/**
 * Log tags of the phone app, in the form DPLog.createTag gives.
 */
object LogTags {
    const val ADS = "DP.Ads"
    const val ADS_MANAGER = "DP.AdsManager"
    const val LIFECYCLE = "DP.Lifecycle"
    const val NAVIGATION = "DP.Navigation"
    const val VIEW_MODEL = "DP.ViewModel"
    const val WHEEL_EVEN_DYNAMICS = "DP.Wheel.EvenDynamics"
}
