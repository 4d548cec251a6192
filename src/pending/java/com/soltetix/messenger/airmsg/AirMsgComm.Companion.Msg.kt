/*
 * Holds a mutable message record: a type string plus optional user, text and file fields set after
 * construction.
 */
package com.soltetix.messenger.airmsg

class AirMsgComm {
    companion object {
        class Msg(type: String = "") {


            var type: String = type
            var userId: String? = null
            var userName: String? = null

            var message: String? = null
            var filename: String? = null
            var length: Int? = null
            var mimeType: String? = null
        }
    }
}
