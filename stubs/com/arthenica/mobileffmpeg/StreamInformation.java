// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg-*, not served): no FFmpeg engine here.
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class StreamInformation {
    private final JSONObject allProperties;

    public StreamInformation(JSONObject allProperties) {
        this.allProperties = allProperties;
    }

    public JSONObject getAllProperties() {
        return allProperties;
    }
}
