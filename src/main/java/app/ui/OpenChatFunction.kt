/*
 * Adapts ContactListFragment.openChat to a (String) -> Unit function, passing each phone string
 * straight to the fragment.
 */
package app.ui

import com.soltetix.messenger.main.ContactListFragment

class OpenChatFunction(private val receiver: ContactListFragment): (String) -> Unit {

    override fun invoke(phone: String) {
        receiver.openChat(phone)
    }

}
