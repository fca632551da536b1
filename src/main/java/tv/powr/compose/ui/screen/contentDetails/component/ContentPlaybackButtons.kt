package tv.powr.compose.ui.screen.contentDetails.component

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import co.cytero.videoapp.R
import tv.powr.compose.model.PlayButtonStatus
import tv.powr.compose.ui.component.StyledButton
import tv.powr.compose.ui.theme.PowrDimens

/**
 * Displays playback action buttons (Play, Resume, Play Trailer) based on the current [playButtonStatus]
 * and [isTrailerAvailable] values.
 *
 * - If [playButtonStatus] is not [PlayButtonStatus.None], a "Play" or "Resume" button is shown
 *   depending on the status, and it receives the initial focus.
 * - If a trailer is available, a "Play Trailer" button is shown.
 * - If only the trailer button is present, it receives initial focus instead.
 * - If no button is present, the row itself is made focusable and receives initial focus.
 *
 * The [initialFocusRequester] is attached to the appropriate button for focus management.
 *
 * @param modifier Modifier to be applied to the row container.
 * @param playButtonStatus Current status of the main play button.
 * @param isTrailerAvailable Whether a trailer video is available.
 * @param onPlayButtonClicked Callback for when the main play/resume button is clicked.
 * @param onPlayTrailerClicked Callback for when the play trailer button is clicked.
 * @param initialFocusRequester Focus requester for initial focus.
 */
@Composable
fun ContentPlaybackButtons(
    modifier: Modifier = Modifier,
    playButtonStatus: PlayButtonStatus,
    isTrailerAvailable: Boolean,
    onPlayButtonClicked: () -> Unit,
    onPlayTrailerClicked: () -> Unit,
    initialFocusRequester: FocusRequester = remember { FocusRequester() },
) {
    Row(
        modifier =
            if (playButtonStatus == PlayButtonStatus.None && !isTrailerAvailable) {
                // With no buttons to show, the row itself takes the focus requester and becomes
                // focusable, so the requester always has a target. Otherwise the row stays
                // unfocusable and adds no extra focus stop.
                modifier
                    .focusRequester(initialFocusRequester)
                    .focusable()
            } else {
                modifier
            },
        horizontalArrangement = Arrangement.spacedBy(PowrDimens.smallSpace),
        verticalAlignment = Alignment.Top,
    ) {
        if (playButtonStatus != PlayButtonStatus.None) {
            // When present, the play/resume button always receives initial focus ahead of the
            // trailer button.
            StyledButton(
                modifier = Modifier.focusRequester(initialFocusRequester),
                text =
                    if (playButtonStatus == PlayButtonStatus.Play) {
                        stringResource(R.string.play)
                    } else {
                        // Any status other than Play or None shows "Resume".
                        stringResource(R.string.resume)
                    },
                onClick = { onPlayButtonClicked() },
            )
        }
        if (isTrailerAvailable) {
            StyledButton(
                modifier =
                    if (playButtonStatus == PlayButtonStatus.None) {
                        // The trailer button takes the requester only when the play button is
                        // absent, so the requester is never attached to two nodes at once.
                        Modifier.focusRequester(initialFocusRequester)
                    } else {
                        Modifier
                    },
                text = stringResource(R.string.play_trailer),
                onClick = { onPlayTrailerClicked() },
            )
        }
    }
}
