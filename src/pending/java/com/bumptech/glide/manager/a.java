/*
 * Keeps one RequestManager per LifecycleKey in a HashMap. On the first request for a key it builds
 * a lifecycle, a tree node and a manager, registers a listener adapter for that key, and starts
 * the manager if the parent is visible. Later requests return the cached manager unchanged. The
 * constructor ignores its factory argument.
 */
package com.bumptech.glide.manager;

import android.content.Context;

import androidx.fragment.app.r;

import java.util.HashMap;

import unnamed.ConnectivityMonitorFactory;
import unnamed.FragmentRequestManagerTreeNode;
import unnamed.LifecycleKey;
import unnamed.LifecycleListenerAdapter;
import unnamed.RequestManager;
import unnamed.ThreadUtil;

public final class a {
    /**
     * The cache is a plain HashMap with no locking; the main-thread assertions below serialize all
     * access.
     */
    public final HashMap a = new HashMap();

    public a(ConnectivityMonitorFactory connectivityMonitorFactory) {
    }

    /**
     * Must run on the main thread. isParentVisible only affects a newly created manager, never a
     * cached one.
     */
    public final RequestManager a(
            Context context,
            com.bumptech.glide.a glide,
            final LifecycleKey key,
            r childFragmentManager,
            boolean isParentVisible) {
        ThreadUtil.assertMainThread();
        ThreadUtil.assertMainThread();
        RequestManager result = (RequestManager) a.get(key);
        if (result == null) {
            final LifecycleLifecycle lifecycle = new LifecycleLifecycle(key);
            FragmentRequestManagerTreeNode treeNode = new FragmentRequestManagerTreeNode(this, childFragmentManager);
            result = new RequestManager(glide, lifecycle, treeNode, context);
            a.put(key, result);
            lifecycle.i(new LifecycleListenerAdapter(this, key));
            if (isParentVisible) {
                result.onStart();
            }
        }
        return result;
    }
}
