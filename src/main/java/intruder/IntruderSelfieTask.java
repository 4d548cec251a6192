package intruder;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;

import com.soltetix.messenger.App;
import com.soltetix.messenger.lock.PasswordActivity;

/**
 * Opens the front camera off the main thread and starts its preview on the given surface, so that
 * a wrong password can take a picture. The camera is handed to the activity, which releases it.
 */
public final class IntruderSelfieTask extends AsyncTask<SurfaceHolder, Void, Camera> {
    public final PasswordActivity activity;

    public IntruderSelfieTask(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Camera doInBackground(SurfaceHolder... holders) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) continue;
            Camera camera = null;
            try {
                camera = Camera.open(i);
                if (holders.length > 0) camera.setPreviewDisplay(holders[0]);
                camera.startPreview();
                return camera;
            } catch (Exception e) {
                App.logError("IntruderSelfieTask", e);
                if (camera != null) camera.release();
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Camera camera) {
        if (camera == null) return;
        // The activity may have paused meanwhile; then the camera goes back at once.
        if (activity.isFinishing() || !activity.getResumed() || activity.getCamera() != null) {
            camera.stopPreview();
            camera.release();
            return;
        }
        activity.setCamera(camera);
    }
}
