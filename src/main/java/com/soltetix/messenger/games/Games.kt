/*
 * Holds the games catalogue as a list of six categories, each created with its icon at
 * construction and filled with games by loadGames. Loading runs on a background AsyncTask that
 * first publishes a cached JSON file from the app's files directory. It then fetches the remote
 * list when the cache is missing, unreadable or older than eight hours, writes it back to the file
 * and publishes it again. Each publish runs on the main thread, refills every category and calls
 * every waiting callback, so one caller can be notified twice.
 */
package com.soltetix.messenger.games

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.soltetix.messenger.App
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.InputStreamReader
import java.net.UnknownHostException
import java.util.Locale
import messenger.messenger.messenger.messenger.R
import http.HttpRequest

class Games(private val context: Context) : ArrayList<Games.Category>() {
    companion object {
        /**
         * The map keeps insertion order, so categories appear in the order listed. The keys must
         * equal the English category names in the fetched data for games to be placed.
         */
        val categoryIcons = linkedMapOf(
                "Action" to R.drawable.games_action,
                "Adventure" to R.drawable.games_adventure,
                "Arcade" to R.drawable.games_arcade,
                "Puzzle & Logic" to R.drawable.games_puzzle,
                "Sports & Racing" to R.drawable.games_sports,
                "Strategy" to R.drawable.games_strategy
        )

        /** Where the games list is fetched from; the publisher id and the language go in the query. */
        @JvmField
        var url = "https://pub.gamezop.com/v3/games"
    }

    init {
        categoryIcons.forEach {
            this.add(Category(it.key, it.value))
        }
    }

    /**
     * Holds the callbacks waiting for the current load; a non-empty list means a task is already
     * running.
     */
    private val callbacks = mutableListOf<()->Unit>()

    fun loadGames(callback: ()->Unit) {
        callbacks += callback

        // Only the first caller starts a task. Later callers, until onPostExecute clears the list,
        // just wait for the same results.
        if (callbacks.size == 1) {
            object : AsyncTask<Unit, List<Game>, List<Game>?>() {
                override fun onProgressUpdate(vararg values: List<Game>?) {
                    // A null list, which onPostExecute passes when the fetch failed or was
                    // skipped, leaves the categories as they are and notifies no one.
                    values.firstOrNull()?.let { games ->
                        forEach { it.games.clear() }

                        for (game in games) {
                            // Games are placed by their first English category whatever the device
                            // language. A game without one, or whose category is not among the
                            // six, is dropped.
                            val localCategoryName = game.categories["en"]?.firstOrNull() ?: continue
                            this@Games.firstOrNull { it.name == localCategoryName }?.games?.add(game)
                        }

                        callbacks.forEach { it() }
                    }
                }

                override fun doInBackground(vararg params: Unit): List<Game>? {
                    val listType = object : TypeToken<List<Game>>() {}
                    val file = File(context.filesDir, "games.json")
                    // This stays true when the file is missing or cannot be parsed, which forces a
                    // network fetch regardless of age.
                    var outdated = true

                    if (file.exists()) {
                        try {
                            FileReader(file).use { reader ->
                                publishProgress(Gson().fromJson(JsonReader(reader), listType.type))
                                outdated=false
                            }
                        } catch (e: Exception) {
                            App.logException("Games.loadGames.loadFromFile", e)
                        }
                    }

                    // Refresh from the API at most every 8 hours unless the cached file could not be read
                    if (outdated || System.currentTimeMillis()-App.get(context).prefs.loadGames() > 8 * 60 * 60 * 1000) {
                        try {
                            HttpRequest("$url?id=GAMEZOP_PUBLISHER_ID&lang=${Locale.getDefault().language}", "GET").apply {
                                execute()

                                // Any other status falls through to return null, which leaves the
                                // cached list, if one was published, in place.
                                if (responseCode == 200) {
                                    return inputStream.use {
                                        // A response without a games field ends the task with
                                        // null.
                                        val games = Gson().fromJson<GamesResponse>(JsonReader(InputStreamReader(it)), GamesResponse::class.java).games ?: return null

                                        // A failed write is only logged; the fetched games are
                                        // still returned and the timestamp is still updated.
                                        try {
                                            FileWriter(file).use { writer ->
                                                Gson().toJson(games, listType.type, JsonWriter(writer))
                                            }
                                        } catch (e: Exception) {
                                            App.logException("Games.loadGames.saveToFile", e)
                                        }

                                        App.get(context).prefs.loadGames(System.currentTimeMillis())

                                        games
                                    }
                                }
                            }
                        } catch (e:Exception) {
                            // Host lookup failures are treated as expected and are not logged.
                            if (e !is UnknownHostException) {
                                App.logException("Games.loadGames.loadFromApi", e)
                            }
                        }
                    }
                    return null
                }

                override fun onPostExecute(result: List<Game>?) {
                    // Publishes the network result through the same path as the cached one, then
                    // empties the queue so the next loadGames call starts a new task.
                    onProgressUpdate(result)
                    callbacks.clear()
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Shape of the API response; only games is read here.
     */
    class GamesResponse {
        var games: List<Game>? = null
        var publisherName = ""
    }

    data class Category(
            val name: String,
            val iconRes: Int,
            val games: MutableList<Game> = mutableListOf()
    )

    /**
     * Gson fills these fields from JSON keys of the same names, and the maps are keyed by language
     * code.
     */
    class Game {
        var code = ""
        var name: HashMap<String, String> = HashMap()
        var description: HashMap<String, String> = HashMap()
        var url = ""
        var gamePlays = 0
        var rating = 0.0
        var categories: HashMap<String, List<String>> = HashMap()
        var assets: Assets? = null
        var colorVibrant: String? = null
        var colorMuted: String? = null

        /**
         * Returns the name in the device language, falling back to English when that is missing or
         * empty, and to an empty string when neither exists. For example, language "fr" with only
         * an "en" entry yields the English name.
         */
        val localName: String
            get() {
                val res = name[Locale.getDefault().language]

                return if (res == null || res.isEmpty()) {
                    name["en"]?:""
                }
                else {
                    res
                }
            }

        /**
         * Uses the same fallback as localName, applied to the first entry of each language's
         * category list.
         */
        val localCategoryName: String
            get() {
                val res = categories[Locale.getDefault().language]?.firstOrNull()

                return if (res == null || res.isEmpty()) {
                    categories["en"]?.firstOrNull()?:""
                }
                else {
                    res
                }
            }
    }

    class Assets {
        var cover = ""
        var brick = ""
        var thumb = ""
        var wall = ""
        var square = ""
        var screens: List<String> = ArrayList()
        var coverTiny = ""
        var brickTiny = ""
    }
}
