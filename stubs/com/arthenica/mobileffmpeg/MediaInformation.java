// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg-*, not served): no FFmpeg engine here.
package com.arthenica.mobileffmpeg;

import java.util.List;

public class MediaInformation {
    private final List<StreamInformation> streams;

    public MediaInformation(List<StreamInformation> streams) {
        this.streams = streams;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
