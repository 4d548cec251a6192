/*
 * Builds one intruder page from a record passed as JSON under the "intruder" argument. The
 * record's time both names the photo file and fills the date and time label. Glide loads the
 * photo, and each click listener (photo, location, delete) is handed the fragment plus the file or
 * the record it acts on.
 */
package app.intruder;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.soltetix.messenger.lock.IntruderRecord;

import java.io.File;

import app.chat.ui.IntruderDeleteClickListener;
import app.wifidirect.MultiActionClickListener;
import messenger.messenger.messenger.messenger.R;

/**
 * One page of IntruderActivity: the photo taken at a wrong password (filesDir/intruder{time}.jpeg),
 * its time, the place on a map, and delete. Tapping the photo opens it full screen.
 */
public final class IntruderFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intruder, container, false);
        // requireArguments throws if the fragment was created without arguments. A missing
        // "intruder" string makes Gson return null, and record.getTime() then throws.
        IntruderRecord record = new Gson().fromJson(requireArguments().getString("intruder"), IntruderRecord.class);
        // The name must match the one IntruderPhotoTask writes. For example, time 12345 gives
        // intruder12345.jpeg.
        File file = new File(requireContext().getFilesDir(), "intruder" + record.getTime() + ".jpeg");

        ImageView imageView = view.findViewById(R.id.imageView);
        Glide.with(this).load(file).into(imageView);
        imageView.setOnClickListener(new MultiActionClickListener(this, imageView, file, 1));
        ((TextView) view.findViewById(R.id.textView_time)).setText(DateUtils.formatDateTime(requireContext(), record.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        view.findViewById(R.id.button_location).setOnClickListener(new OpenLocationListener(this, record));
        view.findViewById(R.id.button_delete).setOnClickListener(new IntruderDeleteClickListener(this, record, 1));
        return view;
    }
}
