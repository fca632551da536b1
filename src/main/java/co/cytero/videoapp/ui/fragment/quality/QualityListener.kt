package co.cytero.videoapp.ui.fragment.quality

/**
 * Told of the default video quality picked: a height such as 720, or 0 for automatic.
 */
interface QualityListener {

    fun onClick(quality: Int)
}
