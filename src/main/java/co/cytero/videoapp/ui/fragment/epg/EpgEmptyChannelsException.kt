package co.cytero.videoapp.ui.fragment.epg

/**
 * This exception should be thrown when the list of channels is empty and isn't applicable to an EPG screen.
 */
class EpgEmptyChannelsException @JvmOverloads constructor(
    override val message: String? = null,
    override val cause: Throwable? = null,
) : IllegalStateException(message, cause)
