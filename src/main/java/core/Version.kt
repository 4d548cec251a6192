/*
 * Represents a three-part version number with each part from 0 to 255. The parts are packed into
 * one Int, so comparison, equality and hashing reduce to integer operations. Construction fails
 * for any part outside that range.
 */
package core

class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    /**
     * Each part gets 8 bits, so 1.5.31 packs to 65536 + 1280 + 31 = 66847.
     */
    private val packed: Int = if (major in 0..255 && minor in 0..255 && patch in 0..255) {
        (major shl 16) + (minor shl 8) + patch
    }
    else {
        throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
    }

    /**
     * Packed values stay below 2^24, so the subtraction cannot overflow, and its sign gives the
     * order.
     */
    override fun compareTo(other: Version) = packed - other.packed

    override fun equals(other: Any?) = (other as? Version)?.packed == packed

    override fun hashCode() = packed

    override fun toString() = "$major.$minor.$patch"

    companion object {
        val CURRENT: Version = Version(1, 5, 31)
    }
}
