/*
 * An Encoder for Resource values that also reports which EncodeStrategy applies under the given
 * options.
 */
package image.pipeline;

import engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>>
{
	EncodeStrategy getEncodeStrategy(Options options);
}
