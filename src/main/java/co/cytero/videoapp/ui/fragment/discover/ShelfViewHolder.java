package co.cytero.videoapp.ui.fragment.discover;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.R;

/**
 * One shelf of the discover screen (R.layout.item_discover_shelf): its title, a "more" button
 * and a horizontal list of videos, with a progress while the videos load and an empty text when
 * there are none. The channel it shows is kept so a late load can tell it was recycled.
 */
public class ShelfViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final View details;
    public final RecyclerView videos;
    public final View progress;
    public final View empty;

    private Channel channel;

    public ShelfViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.shelf_title);
        details = itemView.findViewById(R.id.shelf_details);
        videos = itemView.findViewById(R.id.shelf_videos);
        progress = itemView.findViewById(R.id.shelf_progress);
        empty = itemView.findViewById(R.id.shelf_empty);
        videos.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setProgressVisible(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEmptyViewVisible(boolean visible) {
        empty.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
