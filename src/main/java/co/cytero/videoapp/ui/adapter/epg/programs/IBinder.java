package co.cytero.videoapp.ui.adapter.epg.programs;

import java.util.List;

/**
 * A guide cell holder that binds one interval of a channel's programme list (a programme or a
 * gap), fully or from change payloads.
 */
public interface IBinder {

    void bind(Object data, int position);

    void bindPayloads(Object data, int index, List<Object> payloads);
}
