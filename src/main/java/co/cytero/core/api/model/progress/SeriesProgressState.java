/*
 * Adds a series id to the progress record and makes getSearchId return that series id instead of
 * the record id.
 */
package co.cytero.core.api.model.progress;

import com.google.gson.annotations.SerializedName;

public class SeriesProgressState extends ProgressState {

    @SerializedName("seriesId")
    String seriesId;

    public SeriesProgressState() {
        super();
    }

    public SeriesProgressState(String id, long progress, String seriesId) {
        super(id, progress);
        this.seriesId = seriesId;
    }

    @Override
    public String getSearchId() {
        return seriesId;
    }
}
