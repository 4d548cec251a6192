/*
 * Gson type token for a List of Ringtone.Companion.Custom, so parsing keeps the element type.
 */
package com.soltetix.messenger

import com.google.gson.reflect.TypeToken

class RingtoneListTypeToken: TypeToken<List<Ringtone.Companion.Custom>>()
