/*
 * Checks that the min-app-version deserializer, created for the "android" key, reads only that
 * platform's block. Other platforms' entries are ignored, and a missing android block yields no
 * object at all.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.MinAppVersion
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MinAppVersionDeserializerTest {

    private val gson = GsonBuilder()
        .registerTypeAdapter(MinAppVersion::class.java, MinAppVersionDeserializer("android"))
        .create()

    @Test
    fun readsOnlyThisPlatformsVersions() {
        val json = """{"ios": {"required": "9.0"}, "android": {"required": "2.1.0", "recommended": "2.3.0"}}"""

        val version = gson.fromJson(json, MinAppVersion::class.java)

        assertEquals("2.1.0", version.required)
        assertEquals("2.3.0", version.recommended)
    }

    @Test
    fun noEntryForThisPlatformGivesNoVersion() {
        // With no android block the whole result is null.
        assertNull(gson.fromJson("""{"ios": {"required": "9.0"}}""", MinAppVersion::class.java))
        // When the android block lacks "required", an object still comes back, but its required
        // version is null.
        assertNull(gson.fromJson("""{"android": {"recommended": "2.3.0"}}""", MinAppVersion::class.java).required)
    }
}
