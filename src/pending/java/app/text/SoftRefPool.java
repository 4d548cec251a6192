package app.text;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one shared instance with a concurrent map keyed by soft references to BufferAllocator and
 * a reference queue for them. The nested Holder creates that instance only when the holder class
 * is first initialized.
 */
public class SoftRefPool {
	public final Map<SoftReference<BufferAllocator>, Boolean> pool = new ConcurrentHashMap<>();
	public final ReferenceQueue<BufferAllocator> queue = new ReferenceQueue<>();
    public static final class Holder {
        public static final SoftRefPool instance = new SoftRefPool();
    }
}
