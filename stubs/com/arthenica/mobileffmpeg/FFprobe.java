// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg-*, not served): no FFmpeg engine here.
package com.arthenica.mobileffmpeg;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the stream properties it can through android.media.MediaExtractor. */
public class FFprobe {
    public static MediaInformation getMediaInformation(String path) {
        List<StreamInformation> streams = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                JSONObject properties = new JSONObject();
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) properties.put("sample_rate", String.valueOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE)));
                // codec_type gets the MIME type, such as audio/mp4a-latm, where ffprobe gives
                // audio or video.
                if (format.containsKey(MediaFormat.KEY_MIME)) properties.put("codec_type", format.getString(MediaFormat.KEY_MIME));
                streams.add(new StreamInformation(properties));
            }
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
        }
        return new MediaInformation(streams);
    }
}
