package com.soltetix.messenger.lock

import androidx.annotation.Keep

/**
 * An individual intruder record.
 */
@Keep
data class IntruderRecord(
        val time: Long,
        val lat: Double,
        val lng: Double
)
