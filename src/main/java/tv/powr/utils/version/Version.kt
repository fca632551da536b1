/*
 * Compares dotted version strings numerically, one segment at a time, and treats a missing
 * trailing segment as zero. It also lets a version be compared with a nullable one and builds a
 * Version from a String.
 */
package tv.powr.utils.version

data class Version(val version: String) : Comparable<Version> {
    override fun compareTo(other: Version): Int {
        // A segment that is not an integer counts as 0, so "1.beta" equals "1.0", and "1.2" equals
        // "1.2.0".
        val thisParts = this.version.split(".").map { it.toIntOrNull() ?: 0 }
        val otherParts = other.version.split(".").map { it.toIntOrNull() ?: 0 }
        val length = maxOf(thisParts.size, otherParts.size)

        for (i in 0 until length) {
            val thisPart = thisParts.getOrElse(i) { 0 }
            val otherPart = otherParts.getOrElse(i) { 0 }
            if (thisPart != otherPart) {
                return thisPart.compareTo(otherPart)
            }
        }

        return 0
    }
}

public operator fun Version.compareTo(other: Version?): Int {
    // A null version sorts below any version.
    if (other == null) {
        return 1
    }
    return this.compareTo(other)
}

fun String.toVersion(): Version {
    return Version(this)
}
