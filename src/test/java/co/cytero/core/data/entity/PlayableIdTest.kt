/*
 * Checks that video ids and guide-channel ids come back equal after a full round trip from Bundle
 * to Parcel and back. It also checks that the two id types convert into each other while keeping
 * the same string.
 */
package co.cytero.core.data.entity

import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayableIdTest {

    @Test
    fun idsSurviveTheParcelsThatScreensAreOpenedWith() {
        val bundle = Bundle().apply {
            putParcelable("video", "movie-1".toVideoId())
            putParcelable("channel", EpgChannelId("ch-7"))
        }
        val parcel = Parcel.obtain()
        bundle.writeToParcel(parcel, 0)
        // The read position is rewound so that reading starts where writing began.
        parcel.setDataPosition(0)
        // The class loader is set on the read bundle so that getParcelable can find the id classes
        // when unparcelling them.
        val read = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = javaClass.classLoader }

        assertEquals(VideoId("movie-1"), read.getParcelable<VideoId>("video"))
        assertEquals(EpgChannelId("ch-7"), read.getParcelable<EpgChannelId>("channel"))
    }

    @Test
    fun aGuideChannelPlaysUnderItsOwnId() {
        assertEquals(VideoId("ch-7"), EpgChannelId("ch-7").toVideoId())
        assertEquals(EpgChannelId("ch-7"), VideoId("ch-7").toEpgChannelId())
    }
}
