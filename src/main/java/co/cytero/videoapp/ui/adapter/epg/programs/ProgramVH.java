/*
 * Binds a LiveChannel.Entry into an EPG row cell. It shows the title, builds a spoken description
 * from the start and stop times, and sets the cell width from the programme's duration. Subclasses
 * decide whether the cell belongs to the selected channel and which text colour to use.
 * refreshSelectedState applies both, and it runs again on its own when a "SELECTION_UPDATED"
 * payload arrives, so a selection change repaints without recomputing the width.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;

import java.text.DateFormat;
import java.util.List;

public abstract class ProgramVH extends RecyclerView.ViewHolder implements IBinder {
	private final TextView name;
	private final DateFormat timeFormatter;

	public ProgramVH(final View itemView) {
		super(itemView);
		// The formatter follows the device's 12/24-hour setting and is built once per holder, then
		// reused on every bind.
		timeFormatter = android.text.format.DateFormat.getTimeFormat(itemView.getContext());
		name = itemView.findViewById(R.id.epg_program_name);
	}

	@Override
	public void bind(Object d, int position) {
		// The cast throws ClassCastException for any other item type, so the adapter must give
		// this holder Entry items only.
		LiveChannel.Entry data = (LiveChannel.Entry) d;

		name.setText(data.title);
		itemView.setContentDescription(itemView.getContext().getString(
				R.string.hint_program_description,
				data.title,
				timeFormatter.format(data.getStartTime()),
				timeFormatter.format(data.getStopTime())
		));

		final long startTime = data.getStartTime();
		final long stopTime = data.getStopTime();
		long timeDiff = stopTime - startTime;
		// width is proportional to the number of half-hour intervals (1.8E06 ms each)
		double halfHourIntervals = timeDiff / 1.8E06;

		// Example: a 90-minute programme lasts 5.4E06 ms, which gives 3.0 intervals, so the width
		// is three times epg_half_hour_width. The int cast drops any fractional pixel.
		itemView.getLayoutParams().width = (int) (halfHourIntervals * itemView
				.getResources().getDimensionPixelSize(R.dimen.epg_half_hour_width));
		// Changing the LayoutParams width in place does not trigger a relayout, so it is requested
		// here.
		itemView.requestLayout();

		refreshSelectedState();
	}

	private void refreshSelectedState() {
		name.setBackgroundResource(isSelectedChannel() ? R.color.epg_item_selected : R.color.epg_item_not_selected);
		name.setTextColor(getTextColor(isSelectedChannel()));
	}

	protected abstract boolean isSelectedChannel();

	public abstract int getTextColor(boolean selected);

	@Override
	public void bindPayloads(Object data, int index, List<Object> payloads) {
		// Any other payload leaves the cell unchanged on a partial bind.
		if (payloads.contains("SELECTION_UPDATED")) {
			refreshSelectedState();
		}
	}
}
