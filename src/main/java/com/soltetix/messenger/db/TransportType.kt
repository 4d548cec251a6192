package com.soltetix.messenger.db

/**
 * Values of the message table's transport_type column that SyncService copies from the system
 * provider.
 */
object TransportType {
    const val SMS = 0
    const val MMS = 1
}
