// Stand-in for com.google.mlkit.common.model.RemoteModel (ML Kit, not served on Maven Central).
package com.google.mlkit.common.model;

public abstract class RemoteModel {
}
