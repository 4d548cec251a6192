/*
 * Msg is a mutable AirMsg message record: a type string plus optional sender, text and file
 * fields, all set after construction.
 */
package com.soltetix.messenger.airmsg

class AirMsgComm {

    companion object {

        class Msg(_type: String = "") {

            var type = _type
            var userId: String? = null
            var userName: String? = null
            var message: String? = null
            var mimeType: String? = null
            var filename: String? = null
            var length: Int? = null

        }
    }
}
