/*
 * Finds the backup file in Drive's app data folder and reports the result on the main thread. This
 * call blocks on the network, so it is meant for a background executor. The first listed file
 * whose appProperties contain dateTime goes to the callback through CallbackFileTask. When no file
 * qualifies, or the request throws, a SwitchRunnable with 1 is posted instead, so the callback
 * sees the same signal for a failure as for no backup.
 */
package app.backup;

import android.os.Handler;
import android.os.Looper;

import app.ui3.SwitchRunnable;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.soltetix.messenger.App;

import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LastBackupLookupTask implements Callable {
    public final Drive drive;
    public final Function2 callback;

    @Override
    public final Object call() {
        try {
            // Limits the search to the appDataFolder space and the file name, and asks for
            // appProperties among the returned fields so that dateTime can be read.
            FileList fileList = drive.files().list()
                    .setSpaces("appDataFolder")
                    .setQ("name='smsbackup.json'")
                    .setFields("files(id,name,mimeType,md5Checksum,size,appProperties)")
                    .execute();
            // Files lacking appProperties or dateTime are skipped, and only the first match is
            // reported.
            for (File f : fileList.getFiles()) {
                Map<String, String> appProperties = f.getAppProperties();
                if (appProperties == null) {
                    continue;
                }
                String dateTime = appProperties.get("dateTime");
                if (dateTime == null) {
                    continue;
                }
                (new Handler(Looper.getMainLooper())).post(new CallbackFileTask(callback, f, dateTime));
                return Unit.INSTANCE;
            }
            (new Handler(Looper.getMainLooper())).post(new SwitchRunnable(callback, 1));
        } catch(Exception e) {
            // The error is logged before the no-backup signal is posted.
            App.Companion.logError("BackupHelper.getLastBackup", e);
            (new Handler(Looper.getMainLooper())).post(new SwitchRunnable(callback, 1));
        }
        return Unit.INSTANCE;
    }

    public LastBackupLookupTask(Drive drive, Function2 callback) {
        this.drive = drive;
        this.callback = callback;
    }
}
