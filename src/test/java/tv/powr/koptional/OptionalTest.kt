/*
 * Checks the koptional helpers: filterSome unwraps Some values and drops None for both Observable
 * and Single, and toOptional maps null to None.
 */
package tv.powr.koptional

import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tv.powr.koptional.rxjava2.filterSome

class OptionalTest {

    @Test
    fun filterSomeUnwrapsValuesAndDropsNone() {
        Observable.just<Optional<Int>>(Some(1), None, Some(2)).filterSome().test().assertValues(1, 2)
        // A Single holding None completes with no value instead of failing.
        Single.just<Optional<Int>>(None).filterSome().test().assertNoValues().assertComplete()
        Single.just<Optional<Int>>(Some(3)).filterSome().test().assertValue(3)
    }

    @Test
    fun nullBecomesNone() {
        val absent: String? = null
        assertEquals(None, absent.toOptional())
        assertEquals(Some("a"), "a".toOptional())
        // Destructuring an Optional yields its value, which is null for None.
        val (value) = absent.toOptional()
        assertNull(value)
    }
}
