/*
 * Gives Gson the full generic type List<Games.Game> for deserialization.
 */
package com.soltetix.messenger.games

import com.google.gson.reflect.TypeToken

internal class GameListType : TypeToken<List<Games.Game>>()
