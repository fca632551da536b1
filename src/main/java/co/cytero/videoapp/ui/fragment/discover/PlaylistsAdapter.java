/*
 * Binds a fixed array of playlists into a RecyclerView, inflating one row per entry and sending a
 * tap on a row to the discovery callbacks. Each bound row gets an accessibility hint built from
 * the title, the title rendered as HTML, and the playlist's thumbnail.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.cytero.core.api.model.Playlist;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.ViewUtil;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {
        private final Playlist[] mPlaylists;
        private final InnerDiscoveryCallbacks mDiscoveryCallbacks;

        PlaylistsAdapter(final Playlist[] playlists, final InnerDiscoveryCallbacks discoveryCallbacks) {
            mPlaylists = playlists;
            mDiscoveryCallbacks = discoveryCallbacks;
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
            return new PlaylistViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PlaylistViewHolder holder, final int position) {
            // RecyclerView only passes positions below getItemCount, which is the array length, so
            // this index stays in range while the array is unchanged.
            final Playlist playlist = mPlaylists[position];
            String hint = holder.itemView.getResources().getString(R.string.hint_playlist, playlist.getTitle());
            holder. itemView.setContentDescription(hint);
            ViewUtil.showHtmlText(holder.title, playlist.getTitle());
            holder.thumb.setLogSubject("Playlist "+ playlist.getTitle());
            holder.thumb.showThumbnail(playlist.getThumbnail());

            // The lambda captures the playlist bound at this position. When a recycled holder is
            // bound again, its listener is replaced by one for the new playlist. If the callbacks
            // object is null, taps do nothing.
            holder.itemView.setOnClickListener((v) -> {
                if (mDiscoveryCallbacks != null) {
                    mDiscoveryCallbacks.onPlaylistSelected(playlist);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPlaylists.length;
        }
    }
