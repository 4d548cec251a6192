/*
 * Shows the free coins dialog, passing false, when given a true result.
 */
package com.soltetix.messenger.main

class RefreshOnTrueCallback(private val activity: MainActivity) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // The cast throws for a null or non-Boolean result.
        if (result as Boolean) activity.showFreeCoinsDialog(false)
    }
}
