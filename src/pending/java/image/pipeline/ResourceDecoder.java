/*
 * Contract for decoding a source into a Resource of a requested size; handles reports whether this
 * decoder accepts the source under the given options.
 */
package image.pipeline;

import java.io.IOException;

import engine.Resource;

public interface ResourceDecoder<T, Z>
{
	boolean handles(T source, Options options) throws IOException;
	Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
