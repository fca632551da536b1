/*
 * Shows an optional title above a horizontal row of thumbnail cards and remembers which card last
 * held focus. Each card gets its own FocusRequester and writes its index into a shared focus index
 * when it gains focus. When focus enters the row from outside, the enter rule returns that index's
 * requester, so focus goes back to the same card. Changing key resets the requesters, the index
 * and the scroll position, and a change in data size resets the first two.
 */
package tv.powr.compose.ui.component.thumbnail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.tv.material3.Text
import tv.powr.compose.model.ThumbnailViewData
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography

/**
 * The key parameter only decides when remembered focus and scroll state are thrown away; onClick
 * is passed unchanged to every card.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ThumbnailRow(
    key: Any? = Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    data: List<ThumbnailViewData>,
    onClick: (ThumbnailViewData) -> Unit,
    contentStartPadding: Dp = 0.dp,
) {
    // Requesters are created once per key and data size, sized to data at that time.
    val itemFocusRequesters = remember(key, data.size) { List(data.size) { FocusRequester() } }
    // Reset to 0 along with the requesters, so it always indexes a list built for the current data
    // size.
    val focusedItem = remember(key, data.size) { mutableIntStateOf(0) }
    // Keyed only on key, so the scroll position survives data changes that keep the same key.
    val state = remember(key) { LazyListState() }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
    ) {
        title?.let {
            Text(
                modifier =
                    Modifier.padding(start = contentStartPadding + PowrDimens.imageScaleArea),
                text = it,
                style = PowrTypography.title3,
                color = PowrColors.white,
            )
        }

        // The caller's modifier goes on the row, not the column, and comes before the fixed card
        // height and the focus rules.
        LazyRow(
            modifier =
                Modifier
                    .then(modifier)
                    .height(PowrDimens.thumbnailCardHeight)
                    .focusProperties {
                        // Entering the row restores focus to the last focused item
                        enter = {
                            itemFocusRequesters[focusedItem.intValue]
                        }
                    },
            state = state,
            contentPadding = PaddingValues(start = contentStartPadding),
            horizontalArrangement =
                Arrangement.spacedBy(PowrDimens.smallSpace - 2 * PowrDimens.imageScaleArea),
        ) {
            // Example: focus the card at index 2, move focus down out of the row and back up, and
            // the enter rule returns itemFocusRequesters[2] instead of the first card.
            itemsIndexed(data) { index, item ->
                ThumbnailContent(
                    modifier =
                        Modifier
                            .focusRequester(itemFocusRequesters[index])
                            .onFocusChanged {
                                // hasFocus is also true when a child inside the card holds focus,
                                // so that still counts as this card being focused.
                                if (it.hasFocus) {
                                    focusedItem.intValue = index
                                }
                            },
                    data = item,
                    onClick = onClick,
                )
            }
        }
    }
}

@Preview(widthDp = 1024, heightDp = 768)
@Composable
private fun ThumbnailRowPreview() {
    // Draws only the theme wrapper, with no row content.
    PowrTheme {
    }
}
