package co.cytero.videoapp.data;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Consumer;
import co.cytero.videoapp.CyteroApplication;

import javax.inject.Inject;

/**
 * Holds the consumer (the site's configuration) once ConsumerProvider has loaded it, for code that
 * reads it synchronously.
 */
public class DataProvider {
    private static DataProvider sInstance;

    @Inject
    IDataRepository mDataRepository;
    @Inject
    ICacheRepository mCacheRepository;

    private volatile Consumer mConsumer;

    public static synchronized DataProvider getInstance() {
        if (sInstance == null) {
            sInstance = new DataProvider();
        }
        return sInstance;
    }

    private DataProvider() {
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Null until the consumer has been loaded.
     */
    public Consumer getConsumer() {
        return mConsumer;
    }

    public void setConsumer(Consumer consumer) {
        mConsumer = consumer;
    }
}
