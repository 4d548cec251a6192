package com.soltetix.messenger

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import app.ui3.BaseAdActivity
import app.ui3.ConversationLoaderCallbacks
import com.soltetix.messenger.airmsg.AirMsgActivity
import com.soltetix.messenger.db.SyncService
import com.soltetix.messenger.main.MainActivity

/**
 * The launcher and the target of the notifications and shortcuts: warms the conversation contact
 * cache and hands the intent's data and extras on to the main screen.
 */
class SplashActivity : BaseAdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            LoaderManager.getInstance(this).initLoader(0, null, ConversationLoaderCallbacks(this))
        }
        // With the permissions held, the system's messages are copied into the app's store (as RecipientInputActivity does)
        if (getApp().hasRequiredPermissions()) startService(Intent(this, SyncService::class.java))
        val main = Intent(this, MainActivity::class.java).setData(intent.data)
        intent.extras?.let { main.putExtras(it) }
        startActivity(main)
        // The AirMsg notification's link opens the AirMsg screen over the main screen.
        if (intent.data?.path == "/airmsg") startActivity(Intent(this, AirMsgActivity::class.java))
        finish()
    }
}
