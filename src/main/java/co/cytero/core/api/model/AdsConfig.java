/*
 * Holds a serializable ad configuration for a channel. The constructor sets every field once: an
 * integer frequency list, a float offset list, an on/off flag, an ad source and an optional hybrid
 * ask interval. The getters then expose them.
 */
package co.cytero.core.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Class represents channels ad configuration
 */
public class AdsConfig implements Serializable {

    private final List<Integer> mFrequency;

    private final List<Float> mOffsets;

    private final boolean mEnabled;

    private final AdsSource mSource;

    private final Long mHybridAskInterval;

    public AdsConfig(List<Integer> frequency, List<Float> offsets, boolean enabled, AdsSource source, Long interval) {
        mFrequency = frequency;
        mOffsets = offsets;
        mEnabled = enabled;
        mSource = source;
        mHybridAskInterval = interval;
    }

    public List<Integer> getFrequency() {
        return mFrequency;
    }

    public List<Float> getOffsets() {
        return mOffsets;
    }

    /**
     * Counts as enabled only when the flag is set and a source is present. A config with the flag
     * true but a null source reports false.
     */
    public boolean isEnabled() {
        return mEnabled && mSource != null;
    }

    public AdsSource getSource() {
        return mSource;
    }

    public Long hybridAskInterval() {
        return mHybridAskInterval;
    }

    @Override
    public String toString() {
        return String.format("AdsConfig[Frequency:%s, Offsets:%s, Enabled:[%s], Source:[%s]]", mFrequency, mOffsets, mEnabled, mSource);
    }
}
