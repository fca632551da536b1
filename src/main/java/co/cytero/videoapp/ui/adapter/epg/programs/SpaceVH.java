/*
 * Binds a LiveChannel.Space, a gap in an EPG row, as a cell with no title. Its accessibility
 * description gives the start and stop times, and its width scales with duration the same way as
 * programme cells. It has no selection state, so partial payload binds do nothing.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;

import java.text.DateFormat;
import java.util.List;

public class SpaceVH extends RecyclerView.ViewHolder implements IBinder {
	private final DateFormat timeFormatter;

	public SpaceVH(final View itemView) {
		super(itemView);
		timeFormatter = android.text.format.DateFormat.getTimeFormat(itemView.getContext());
	}

	@Override
	public void bind(Object d, int position) {
		LiveChannel.Space data = (LiveChannel.Space) d;

		itemView.setContentDescription(itemView.getContext().getString(
				R.string.hint_space_description,
				timeFormatter.format(data.startTime),
				timeFormatter.format(data.stopTime)
		));

		final long startTime = data.getStartTime();
		final long stopTime = data.getStopTime();
		long timeDiff = stopTime - startTime;
		// width is proportional to the number of half-hour intervals (1.8E06 ms each)
		float halfHourIntervals = timeDiff / 1.8E06F;

		itemView.getLayoutParams().width = (int) (halfHourIntervals * itemView
				.getResources().getDimensionPixelSize(R.dimen.epg_half_hour_width));
		itemView.requestLayout();
	}

	@Override
	public void bindPayloads(Object data, int index, List<Object> payloads) {
	}
}
