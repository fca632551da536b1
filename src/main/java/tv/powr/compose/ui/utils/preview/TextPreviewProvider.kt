/*
 * Feeds Compose previews a String parameter that grows from empty to long, one preview per value.
 */
package tv.powr.compose.ui.utils.preview

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

internal class TextPreviewProvider : PreviewParameterProvider<String> {

    override val values: Sequence<String> =
        sequenceOf(
            emptyString,
            shortSting,
            mediumString,
            longString,
        )

}
