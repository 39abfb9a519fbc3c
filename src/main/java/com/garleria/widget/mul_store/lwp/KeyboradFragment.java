/*
 * Store fragment whose setupAdapter only assigns the inherited storeType value 2.
 */
package com.garleria.widget.mul_store.lwp;

import com.garleria.widget.mul_store.fragment.StoreBaseFragment;

public class KeyboradFragment extends  StoreBaseFragment {

    @Override
    public void setupAdapter() {
        this.storeType = 2;
    }
}
