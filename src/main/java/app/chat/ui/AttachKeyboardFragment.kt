/*
 * Inflates the attach panel and wires each attachment button to a click listener once the view
 * exists. Most buttons get a listener object built from this fragment and an integer. The schedule
 * and document buttons depend on the "showSchedule" and "showDocument" argument flags. The
 * document click reaches the host only if the context implements AttachListener.
 */
package app.chat.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.ui3.ActionClickListener
import app.ui3.DialogActionClickListener
import app.wifidirect.ButtonClickListener
import messenger.messenger.messenger.messenger.R

class AttachKeyboardFragment : Fragment(R.layout.keyboard_attach) {

    /**
     * This override replaces the inflation that the constructor's layout id would otherwise do.
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, main: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.keyboard_attach, main, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireView() returns the same view passed in, since onViewCreated runs only after
        // onCreateView returned a non-null view.
        requireView().findViewById<Button>(R.id.button_gallery).setOnClickListener(ActionClickListener(this, 2))
        requireView().findViewById<Button>(R.id.button_camera).setOnClickListener(FragmentClickListener(this, 0))
        requireView().findViewById<Button>(R.id.button_gif).setOnClickListener(MenuClickListener(this, 0))
        requireView().findViewById<Button>(R.id.button_contact).setOnClickListener(MultiActionClickListener(this, 0))
        requireView().findViewById<Button>(R.id.button_location).setOnClickListener(OptionClickListener(this, 0))
        // The schedule button is hidden only when arguments explicitly turn it off
        if (arguments?.getBoolean("showSchedule") == false) {
            requireView().findViewById<Button>(R.id.button_schedule).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.button_schedule)
                    .setOnClickListener(DialogActionClickListener(this, 2))
        }

        // Unlike the schedule flag, a missing Bundle or missing key leaves the document button at
        // its layout visibility with no listener. Only an explicit true shows and wires it.
        if (arguments?.getBoolean("showDocument") == true) {
            requireView().findViewById<Button>(R.id.button_document).visibility = View.VISIBLE
            // Because of the safe cast, a host that does not implement AttachListener gets no
            // callback and no error.
            requireView().findViewById<Button>(R.id.button_document).setOnClickListener { (context as? AttachListener)?.onDocumentClick() }
        }
    }

    /**
     * This is the callback contract for the host. In this fragment only onDocumentClick is invoked
     * through it.
     */
    interface AttachListener {
        fun onGalleryClick()
        fun onCameraClick()
        fun onGifClick()
        fun onContactClick()
        fun onLocationClick()
        fun onScheduleClick()
        fun onDocumentClick()
    }

    companion object {
        const val DEFAULT_MODE = 0
    }

}
