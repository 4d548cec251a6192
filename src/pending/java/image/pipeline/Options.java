/*
 * Holds option values keyed by Option and serves as a cache Key. get returns the stored value, or
 * the option's own default when the option is absent. updateDigest passes each entry's key bytes
 * and value to that option's updater and caches the key bytes on the Option. Equality and hashing
 * defer to the map, whose Option keys match by key string.
 */
package image.pipeline;

import java.security.MessageDigest;

public final class Options implements Key
{
	public final collection.ArrayMap<Option<?>, Object> values = new util.HashedArrayMap<>();

	@Override
	public void updateDigest(MessageDigest messageDigest)
	{
		// Entries are visited in the map's index order, and the digest depends on that order.
		for (int i = 0; i < values.size; i++)
		{
			Option<?> option = values.keyAt(i);
			Object value = values.valueAt(i);
			Option.CacheKeyUpdater updater = option.updater;
			// Computed lazily on the shared Option and reused by later digests; concurrent callers
			// at most recompute equal bytes.
			if (option.cachedKeyBytes == null) option.cachedKeyBytes = option.key.getBytes(Key.CHARSET);
			updater.update(option.cachedKeyBytes, value, messageDigest);
		}
	}

	public <T> T get(Option<T> option) 
	{
		// Presence is checked separately, so a stored null comes back as null rather than the
		// option's default.
		boolean containsKey = values.indexOfKey(option) >= 0;
		T value = containsKey ? (T) values.getOrDefault(option, null) : option.value;
		return value;
	}

	public void putAll(Options other) 
	{
		values.putAllFrom(other.values);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Options)
		{
			Options other = (Options) o;
			return values.equals(other.values);
		}
		return false;
	}

	@Override
	public int hashCode() 
	{
		return values.hashCode();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = android.support.v4.media.a_2.a("Options{values=");
		builder.append(values);
		builder.append('}');
		return builder.toString();
	}


}
