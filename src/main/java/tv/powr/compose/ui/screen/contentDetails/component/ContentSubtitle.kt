/*
 * Draws a one-line subtitle row for a content details screen. The row holds joined genres, a
 * rating string and a release year, each as gray single-line text. The whole row is skipped when
 * there are no genres, the rating is null or empty, and the year is null. Genres are the only
 * flexible item, so they ellipsize first when space runs short.
 */
package tv.powr.compose.ui.screen.contentDetails.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography

@Composable
fun ContentSubtitle(
	modifier: Modifier = Modifier,
	genreList: List<String>,
	mpaa: String?,
	releaseYear: Int?,
) {
	// Keyed on genreList, so the join reruns only when the list changes; an empty list gives an
	// empty string and hides the genre text.
	val genreText = remember(genreList) { genreList.joinToString(", ") }

	//only draw the composable if there are information to be shown
	if (genreText.isNotEmpty() || !mpaa.isNullOrEmpty() || releaseYear != null) {
		Row(
			modifier
				.fillMaxWidth()
				.wrapContentHeight(),
			horizontalArrangement = Arrangement.spacedBy(PowrDimens.smallSpace),
			verticalAlignment = Alignment.Top
		) {
			if (genreText.isNotEmpty()) {
				// A weight without fill lets genres use at most the width left after rating and
				// year, without stretching when short.
				Text(
					modifier = Modifier.weight(1f, fill = false),
					text = genreText,
					color = PowrColors.lightGray,
					overflow = TextOverflow.Ellipsis,
					softWrap = false,
					maxLines = 1,
					style = PowrTypography.subtitle
				)
			}

			// An empty rating still emits an empty Text here when genres or year show the row.
			mpaa?.let {
				Text(
					text = it,
					color = PowrColors.lightGray,
					overflow = TextOverflow.Ellipsis,
					softWrap = false,
					maxLines = 1,
					style = PowrTypography.subtitle
				)
			}

			releaseYear?.let {
				Text(
					text = it.toString(),
					color = PowrColors.lightGray,
					overflow = TextOverflow.Ellipsis,
					softWrap = false,
					maxLines = 1,
					style = PowrTypography.subtitle
				)
			}
		}
	}
}

@Preview(
	widthDp = 900,
)
@Composable
private fun ContentSubtitlePreview() {
	PowrTheme {
		// The list holds one comma-containing string, so the joined text equals it unchanged.
		ContentSubtitle(
			modifier = Modifier
				.padding(16.dp),
			genreList = mutableListOf("Science, Fiction, Mystery, Drama"),
			mpaa = "PG-13",
			releaseYear = 2022
		)
	}
}
