/*
 * Handles a captured camera frame on the password screen by appending a record of the capture time
 * and last known position to the stored list and saving it. It then passes the image bytes, with
 * the same time, to a background task and restarts the preview.
 */
package app.intruder;

import android.hardware.Camera;
import android.location.Location;
import android.os.AsyncTask;

import com.soltetix.messenger.lock.IntruderRecord;
import com.soltetix.messenger.lock.PasswordActivity;

import java.util.List;

import kotlin.Unit;

public final class IntruderPhotoCallback implements Camera.PictureCallback {
  public final PasswordActivity activity;

  @Override
  public final void onPictureTaken(byte[] data, Camera camera) {
    PasswordActivity activity = this.activity;
    long curTime = System.currentTimeMillis();
    List<IntruderRecord> all = activity.getApp().getPrefs().getIntruderRecords();
    Location location = activity.lastLocation;
    // When no location is known, both coordinates are stored as 0.0.
    double lat = location == null ? 0.0 : location.getLatitude();
    Location location2 = activity.lastLocation;
    all.add(new IntruderRecord(curTime, lat, location2 == null ? 0.0 : location2.getLongitude()));
    activity.getApp().getPrefs().setIntruderRecords(all);
    new IntruderPhotoTask(activity, curTime, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
    // The preview stops after each capture, so restarting it allows another shot.
    camera.startPreview();
  }

  public IntruderPhotoCallback(PasswordActivity activity) {
    this.activity = activity;
  }
}
