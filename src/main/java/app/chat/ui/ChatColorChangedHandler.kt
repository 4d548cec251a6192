package app.chat.ui

import android.view.View
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatActivity
import kotlin.jvm.internal.Lambda

public class ChatColorChangedHandler public constructor(public val app: App, public val activity: ChatActivity, public val view: View) : Lambda<Unit>(1), (Any?) -> Unit {
	override public fun invoke(i: Any?) {
		val i = (i as Number).toInt();run {
			// The key is per chat, e.g. address "123" gives "chatColorIndex123"; it is written
			// before updateTheme reads it.
			app.prefs.prefs.edit().putInt("chatColorIndex" + activity.address, i).apply()
			activity.updateTheme()
			App.logEvent(view.context, App.AnalyticsEvent.ChatColorChanged)
		}
	}

}
