package co.cytero.core.api.model.progress;

/**
 * Saved watch progress of one item.
 */
public interface IProgressState {

    String getId();

    void setId(String id);

    /** Position reached, in seconds. */
    Long getProgressInSec();

    void setProgressInSec(long progressInSec);

    /** The key progress is looked up by: the item's id, or its series' id for series progress. */
    String getSearchId();

    boolean isFinished();

    void setFinished(boolean isFinished);
}
