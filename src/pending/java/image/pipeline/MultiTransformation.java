/*
 * Chains several Glide transformations into one. They are applied in the given order, and each
 * output becomes the next input. The cache identity combines all members: updateDigest feeds each
 * digest in order, and equals and hashCode compare the list. The same transformations in another
 * order therefore form a different key.
 */
package image.pipeline;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

public class MultiTransformation<T> implements Transformation<T>
{
	public final Collection<? extends Transformation<T>> transformations;

	@SafeVarargs
	public MultiTransformation(Transformation<T>... transformations) 
	{
		// At least one transformation is required.
		if (transformations.length == 0) throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
		// Arrays.asList gives a fixed-size list backed by the varargs array, so later writes to
		// that array show through.
		this.transformations = Arrays.asList(transformations);
	}

	@Override
	public void updateDigest(MessageDigest messageDigest)
	{
		for (Transformation<T> transformation : transformations) transformation.updateDigest(messageDigest);
	}

	@Override
	public Resource<T> transform(Context context, Resource<T> resource, int width, int height)
	{
		Resource<T> previous = resource;
		for (Transformation<T> transformation : transformations)
		{
			// Example with A then B: A turns the input R into R1, and B turns R1 into R2. R1 is
			// then recycled because it is neither R nor R2, while R is never recycled here.
			Resource<T> current = transformation.transform(context, previous, width, height);
			// Intermediate results that are neither the input nor the new result are no longer needed
			if (previous != null && !previous.equals(resource) && !previous.equals(current)) previous.recycle();
			previous = current;
		}
		// The last output; this is the input itself if every transformation returned it unchanged.
		return previous;
	}

	@Override
	public boolean equals(Object o) 
	{
		if (o instanceof MultiTransformation)
		{
			MultiTransformation<?> other = (MultiTransformation<?>) o;
			return transformations.equals(other.transformations);
		}
		return false;
	}

	@Override
	public int hashCode() 
	{
		return transformations.hashCode();
	}
}
