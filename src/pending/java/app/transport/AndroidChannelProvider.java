/*
 * A channel provider that always reports itself available and builds an AndroidNameResolver for
 * each target URI; its priority is 8 when this class's loader can find android.app.Application and
 * 3 otherwise.
 */
package app.transport;

import channel.ChannelBuilder;
import channel.ChannelProvider;

public final class AndroidChannelProvider extends ChannelProvider {
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int priority() {
        return isAndroid() ? 8 : 3;
    }

    @Override
    public ChannelBuilder builderForTarget(String targetUri) {
        return new AndroidNameResolver(targetUri);
    }

    private boolean isAndroid() {
        ClassLoader loader = AndroidChannelProvider.class.getClassLoader();

        try {
            Class.forName("android.app.Application", /* initialize= */ false, loader);

        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
