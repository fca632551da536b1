/*
 * Holds the title and thumbnail views of one playlist card. Both are looked up once when the
 * holder is built, so binding does not have to search the layout again.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

/**
 * One playlist card of the playlists shelf (R.layout.item_playlist).
 */
public class PlaylistViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final CyteroImageView thumb;

    public PlaylistViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        thumb = itemView.findViewById(R.id.thumbnail);
    }
}
