/*
 * Holds one playback-progress record that Gson maps to and from JSON through the serialized names
 * on its fields, and exposes part of it through IProgressState. The stored position is read and
 * written as seconds. The id is also the key that getSearchId returns, and subclasses may point
 * that key at another field.
 */
package co.cytero.core.api.model.progress;

import com.google.gson.annotations.SerializedName;

public class ProgressState implements IProgressState {

    @SerializedName("id")
    String id;
    @SerializedName("progress")
    long progress;
    @SerializedName("finished")
    boolean finished;
    @SerializedName("updatedAt")
    String updatedAt;
    @SerializedName("site")
    String site;
    @SerializedName("type")
    String type;
    @SerializedName("userId")
    String userId;
    @SerializedName("timeStamp")
    boolean timeStamp;
    @SerializedName("__v")
    String __v;
    @SerializedName("_id")
    String _id;
    @SerializedName("createdAt")
    String createdAt;

    /**
     * Gson can build the object through this constructor, which leaves the defaults: progress 0,
     * finished false and every string null.
     */
    public ProgressState() {
    }

    public ProgressState(String id, long progress) {
        this.id = id;
        this.progress = progress;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Long getProgressInSec() {
        return progress;
    }

    @Override
    public void setProgressInSec(long progressInSec) {
        this.progress = progressInSec;
    }

    @Override
    public String getSearchId() {
        return id;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setFinished(boolean isFinished) {
        finished = isFinished;
    }
}
