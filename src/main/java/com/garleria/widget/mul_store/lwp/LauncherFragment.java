/*
 * Store fragment whose setupAdapter only assigns the inherited storeType value 1.
 */
package com.garleria.widget.mul_store.lwp;

import com.garleria.widget.mul_store.fragment.StoreBaseFragment;

public class LauncherFragment extends  StoreBaseFragment {


    @Override
    public void setupAdapter() {
        this.storeType = 1;
    }
}
