/*
 * Names a typed setting by a non-empty string key, carries a default value, and holds an updater
 * that writes the key bytes and a value into a MessageDigest when a cache key is built. Equality
 * and hashing use the key alone, so two options with the same key but different defaults or
 * updaters count as one map entry. cachedKeyBytes lets callers keep the key's byte form once it
 * has been computed.
 */
package image.pipeline;

import android.text.TextUtils;

import java.security.MessageDigest;

public final class Option<T>
{
	/**
	 * Default updater used by of(); it adds nothing to the digest, so options built this way leave
	 * a cache key unchanged.
	 */
	public static final CacheKeyUpdater<Object> NO_OP_UPDATER = new CacheKeyUpdater<Object>()
	{
		@Override
		public void update(byte[] keyBytes, Object value, MessageDigest messageDigest)
		{
		}
	};
	public volatile byte[] cachedKeyBytes;
	public final CacheKeyUpdater<T> updater;
	public final String key;
	public final T value;

	public Option(String key, T value, CacheKeyUpdater<T> updater) 
	{
		// Null and empty keys are both rejected here; a null updater throws later, after key and
		// value are assigned.
		if (TextUtils.isEmpty(key)) throw new IllegalArgumentException("Must not be null or empty");
		this.key = key;
		this.value = value;
		if (updater == null) throw new NullPointerException("Argument must not be null");
		this.updater = updater;
	}

	public static <T> Option<T> of(String key, T value) 
	{
		// The one shared no-op updater serves every T through an unchecked cast, since it never
		// reads the value.
		return new Option<>(key, value, (CacheKeyUpdater<T>) NO_OP_UPDATER);
	}
	public interface CacheKeyUpdater<T>
	{
		void update(byte[] keyBytes, T value, MessageDigest messageDigest);
	}
	@Override
	public boolean equals(Object o) 
	{
		if (o instanceof Option) 
		{
			Option<?> other = (Option<?>) o;
			return key.equals(other.key);
		}
		return false;
	}

	@Override
	public int hashCode() 
	{
		return key.hashCode();
	}

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder("Option{key='");
		builder.append(key);
		builder.append('\'');
		builder.append('}');
		return builder.toString();
	}

}
