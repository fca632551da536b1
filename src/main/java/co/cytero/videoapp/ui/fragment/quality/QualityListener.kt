package co.cytero.videoapp.ui.fragment.quality

/**
 * Told which quality row was tapped: a height in p, or 0 for automatic.
 */
interface QualityListener {
    fun onClick(quality: Int)
}
