/*
 * Base for screen fragments that supply an icon, title and analytics screen, disallow back by
 * default and may hold a result callback.
 */
package app.ui

import androidx.fragment.app.Fragment
import com.soltetix.messenger.App

abstract class BaseFragment(contentLayoutId: Int = 0) : Fragment(contentLayoutId) {
    open fun allowsBack() = false
    abstract fun getIconRes(): Int
    abstract fun getTitleRes(): Int
    open fun onBecameVisible() {}
    abstract fun getScreen(): App.AnalyticsEvent?
    var onResultCallback: ((Int) -> Unit)? = null
}
