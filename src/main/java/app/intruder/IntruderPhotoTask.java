package app.intruder;

import android.os.AsyncTask;

import com.soltetix.messenger.App;
import com.soltetix.messenger.lock.PasswordActivity;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;

/**
 * Writes an intruder photo to filesDir/intruder{time}.jpeg, the name IntruderFragment and the
 * delete action use for the record of that time.
 */
public final class IntruderPhotoTask extends AsyncTask<Unit, Void, Void> {
    public final PasswordActivity activity;
    public final long time;
    public final byte[] data;

    public IntruderPhotoTask(PasswordActivity activity, long time, byte[] data) {
        this.activity = activity;
        this.time = time;
        this.data = data;
    }

    @Override
    protected Void doInBackground(Unit... units) {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "intruder" + time + ".jpeg"))) {
            out.write(data);
        } catch (Exception e) {
            App.logError("IntruderPhotoTask", e);
        }
        return null;
    }
}
