/*
 * StyledButton wraps the TV Material3 Button with a fixed height, the app's button shape and
 * colours that invert on focus, turning to a white container with dark gray text. Focus scaling is
 * switched off and content padding is zero, so the label alone sets the width. The label is
 * uppercased and centred with a minimum width. A preview shows it inside PowrTheme with an empty
 * click handler.
 */
package tv.powr.compose.ui.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrShapes
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography

/**
 * onClick is passed straight through, and the text is uppercased for display, so "Button" appears
 * as "BUTTON".
 */
@Composable
fun StyledButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
) {
    // With zero content padding, the button's size comes only from the fixed height and the
    // label's minimum width.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(PowrDimens.buttonHeight)
            .wrapContentSize(),
        // No zoom on focus
        scale = ButtonDefaults.scale(scale = 1f, focusedScale = 1f),
        shape = ButtonDefaults.shape(PowrShapes.buttonShape),
        colors = ButtonDefaults.colors(
            containerColor = PowrColors.unfocusedButton,
            contentColor = PowrColors.white,
            focusedContainerColor = PowrColors.white,
            focusedContentColor = PowrColors.darkGray
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // sizeIn gives the label at least PowrDimens.buttonWidth, so short labels still yield that
        // width with the text centred inside, while longer labels widen the button.
        Text(
            text = text.uppercase(),
            style = PowrTypography.title3,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .sizeIn(minWidth = PowrDimens.buttonWidth)
        )
    }
}

@Preview
@Composable
private fun ButtonPreview() {
    PowrTheme {
        StyledButton(
            text = "Button",
            onClick = {}
        )
    }
}
