/*
 * Wraps one TDLib Client created with each instance; send forwards a query and optional result
 * handler to it, and close shuts it down.
 */
package com.soltetix.messenger.telegram

import com.google.gson.annotations.SerializedName
import org.drinkless.td.libcore.telegram.Client
import org.drinkless.td.libcore.telegram.TdApi
import java.io.Closeable

open class Telegram : Closeable {
    private val client = Client()

    fun send(query: TdApi.Function, handler: Client.ResultHandler?) = client.send(query, handler)

    override fun close() = client.close()

    /**
     * Gson stores these fields under short keys, and the defaults of 0 and empty strings let a
     * User be built without arguments.
     */
    data class User(
        @SerializedName("uid") var userId: Long = 0,
        @SerializedName("nm") var name: String = "",
        @SerializedName("pn") var phoneNumber: String = "",
        @SerializedName("tid") var threadId: Long = 0) {
    }
}
