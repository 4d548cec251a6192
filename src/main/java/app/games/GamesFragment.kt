/*
 * Shows the games tab as a grid of categories and games, a maintenance notice, or a no-internet
 * view. onViewCreated checks the gamesMaintenance remote-config flag. When it is off, it installs
 * a grid layout manager whose span lookup asks the current adapter for each row's type, sets an
 * empty GamesAdapter and calls loadCategories. loadCategories waits for app.games to load, then,
 * if the fragment is still visible, updates the no-internet view and replaces the adapter. The new
 * adapter's list holds each category followed by at most six of its games. onResume retries the
 * load while the no-internet view is showing and the network is connected.
 */
package app.games

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import com.soltetix.messenger.App
import com.soltetix.messenger.utils.NoInternetView
import com.soltetix.messenger.utils.OrientationGridLayoutManager
import messenger.messenger.messenger.messenger.R

class GamesFragment : BaseFragment() {

    override fun getScreen(): App.AnalyticsEvent {
        return App.AnalyticsEvent.TabGamee
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_games
    }

    override fun getTitleRes(): Int {
        return R.string.main_games
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_games, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Get context
        val context = context ?: return

        // Try again if no internet
        if ((view?.findViewById<View>(R.id.view_noInternet) as NoInternetView).visibility == View.VISIBLE) {
            // Load categories
            if (App.getApp(context).isNetworkConnected) {
                loadCategories()
            }
        }
    }

    fun loadCategories() {
        // Get context
        val context = context ?: return
        val app = App.getApp(context)
        // games is iterated as a list of categories, each holding its own games.
        val games = app.games

        // Load categories
        games.loadGames {
            // Still visible?
            if (isVisible) {
                // No internet
                (view?.findViewById<View>(R.id.view_noInternet) as NoInternetView).visibility =
                    if (games.all { it.games.isEmpty() } && !App.getApp(context).isNetworkConnected) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                // Categories: each category followed by up to six of its games
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                    // Each load installs a fresh adapter rather than updating the current one.
                    adapter = GamesAdapter(
                        items = ArrayList(
                            games.fold(ArrayList<Any>()) { acc, category ->
                                val header = listOf(category)
                                // For example, a category with 10 games adds its header plus games
                                // 0 to 5, while one with 2 games adds its header plus both.
                                val categoryGames = category.games.subList(0, minOf(6, category.games.size))
                                acc.addAll(header + categoryGames)
                                acc
                            }),
                        adPosition = 14
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get app
        val app = App.getApp(view.context)

        // Is under maintenance?
        if (app.remoteConfig.getBoolean("gamesMaintenance")) {
            // Show maintenance notice
            (this.view?.findViewById<View>(R.id.group_maintenance) as Group).visibility = View.VISIBLE
        } else {
            // Hide maintenance notice
            (this.view?.findViewById<View>(R.id.group_maintenance) as Group).visibility = View.GONE

            // Set layout manager
            val recyclerView = this.view?.findViewById<View>(R.id.recyclerView) as RecyclerView

            // Grid
            val layoutManager = OrientationGridLayoutManager(view.context, 3, 6)
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The adapter is read at lookup time, so spans stay correct after
                    // loadCategories swaps in a new adapter.
                    val adapter = (this@GamesFragment.view?.findViewById<View>(R.id.recyclerView) as RecyclerView).adapter
                    // Game rows (type 2) take one span. Category headers and the ad row span the
                    // full width.
                    return if (adapter?.getItemViewType(position) == 2) {
                        1 // Normal size
                    } else {
                        layoutManager.spanCount // Full width
                    }
                }
            })
            recyclerView.layoutManager = layoutManager

            // Initialize with empty content
            (this.view?.findViewById<View>(R.id.recyclerView) as RecyclerView).adapter =
                GamesAdapter(
                    items = ArrayList(),
                    adPosition = 14
                )

            // Load categories
            loadCategories()
        }
    }
}
