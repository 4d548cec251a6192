// Stand-in for com.google.mlkit.common.model.DownloadConditions (ML Kit, not served on Maven Central).
package com.google.mlkit.common.model;

public class DownloadConditions {

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
