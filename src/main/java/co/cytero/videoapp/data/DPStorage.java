package co.cytero.videoapp.data;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * Key-value storage over one SharedPreferences file. Writes are applied asynchronously, reads see
 * them at once.
 */
public class DPStorage {
    private final SharedPreferences mPreferences;

    public DPStorage(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    @Nullable
    public String getString(String key) {
        return getString(key, null);
    }

    @Nullable
    public String getString(String key, @Nullable String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, @Nullable String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
