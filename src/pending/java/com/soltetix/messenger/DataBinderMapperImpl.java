package com.soltetix.messenger;

import android.util.SparseIntArray;

import messenger.messenger.messenger.messenger.R;

import unnamed.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
    static {
        // Maps the two binding layouts to ids 1 and 2, and the capacity of 2 fits them exactly.
        SparseIntArray sparseIntArray = new SparseIntArray(2);
        sparseIntArray.put(R.layout.activity_coins_purchase1, 1);
        sparseIntArray.put(R.layout.listitem_coin_purchase, 2);
    }
}
