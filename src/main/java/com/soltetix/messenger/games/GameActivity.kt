/*
 * Shows a web page taken from the launching intent's data URI in a WebView that has JavaScript,
 * DOM storage, database and app cache turned on, and that accepts cookies. onCreate sets up the
 * view and installs a client that keeps links on the allowed domain inside the WebView and sends
 * all others to external apps. It loads the URI only on a fresh start; after recreation, saveState
 * and restoreState bring the page history back instead. onResume swaps the WebView for a
 * no-internet view, or back again, to match connectivity.
 */
package com.soltetix.messenger.games

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import com.soltetix.messenger.utils.NoInternetView
import messenger.messenger.messenger.messenger.R
import app.ui3.BaseAdActivity
import app.wifidirect.ButtonClickListener

class GameActivity : BaseAdActivity() {
    companion object {
        const val DEFAULT_FLAG = 0
    }
    
    /**
     * The back key steps through page history first, and the activity closes through the default
     * handling only when the WebView has nothing to go back to.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        findViewById<WebView>(R.id.webView).settings.apply {
            setAppCacheEnabled(true)
            setAppCachePath(cacheDir.absolutePath)

            databaseEnabled = true
            domStorageEnabled = true
            javaScriptEnabled = true
        }

        findViewById<WebView>(R.id.webView).webViewClient = object: WebViewClient() {
            // Links outside kiwi.com are handed to an external app; kiwi.com stays in the WebView.
            fun openExternalUrl(uri: Uri): Boolean {
                // This matches the bare domain or any subdomain of it. A host that only ends with
                // the same letters without the dot, or a URI with no host at all, takes the
                // external branch.
                if (uri.host == "kiwi.com" || uri.host?.endsWith(".kiwi.com") == true) {
                    // Returning false lets the WebView load the URL itself.
                    return false
                } else {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW).setData(uri))
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles this link; stay on the current page.
                    }
                    // This returns true even when no app was found, so the WebView never loads a
                    // foreign link itself.
                    return true
                }
            }

            // This is the older string-based callback used on platforms before the request-based
            // one, and both go through the same host check.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return openExternalUrl(Uri.parse(url))
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return openExternalUrl(request.url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Copies the loaded page's title into the activity title once loading completes.
                title = findViewById<WebView>(R.id.webView).title
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
        }


        CookieManager.getInstance().apply {
            setAcceptCookie(true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookie acceptance is set per WebView and exists only from API 21,
                // hence the version check.
                setAcceptThirdPartyCookies(findViewById<WebView>(R.id.webView), true)
            }

            setCookie("https://www.gamezop.com/", "cookie_enabled=true")
        }

        findViewById<ImageButton>(R.id.button_back).setOnClickListener(ButtonClickListener(this, 3))

        // On recreation, onRestoreInstanceState restores the saved WebView state, and loading
        // again here would discard that history. If the intent carries no data URI, onCreate
        // returns here and nothing is loaded.
        if (savedInstanceState == null) {
            findViewById<WebView>(R.id.webView).loadUrl(intent.data?.toString() ?: return)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Writes cookies held in memory to persistent storage so they outlive the process;
            // flush exists only from API 21.
            CookieManager.getInstance().flush()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        findViewById<WebView>(R.id.webView).restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // The no-internet view's visibility acts as the stored state. For example, resuming
        // offline while that view is GONE hides the WebView and shows it, and a later resume while
        // online with it VISIBLE reverses this and reloads the page. When the state already
        // matches connectivity, nothing changes.
        val hasInternetNow = getApp().isNetworkConnected()

        if (hasInternetNow && findViewById<NoInternetView>(R.id.view_noInternet).visibility==View.VISIBLE) {
            findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
            findViewById<WebView>(R.id.webView).reload()
            findViewById<NoInternetView>(R.id.view_noInternet).visibility = View.GONE
            findViewById<ImageButton>(R.id.button_back).visibility = View.GONE
        } else if (!hasInternetNow && findViewById<NoInternetView>(R.id.view_noInternet).visibility==View.GONE) {
            findViewById<WebView>(R.id.webView).visibility = View.GONE
            findViewById<NoInternetView>(R.id.view_noInternet).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.button_back).visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the WebView's back and forward history in the bundle so onRestoreInstanceState
        // can rebuild it.
        findViewById<WebView>(R.id.webView).saveState(outState)
    }
}
