/*
 * Maps the two layout resource ids to internal ids 1 and 2, in a SparseIntArray filled once when
 * the class loads.
 */
package com.soltetix.messenger;

import android.util.SparseIntArray;

import messenger.messenger.messenger.messenger.R;

import unnamed.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_coins_purchase1, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.listitem_coin_purchase, 2);
    }
}
