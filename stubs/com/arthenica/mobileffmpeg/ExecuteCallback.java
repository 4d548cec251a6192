// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg-*, not served): no FFmpeg engine here.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
