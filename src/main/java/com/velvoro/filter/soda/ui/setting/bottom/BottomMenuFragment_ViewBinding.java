/*
 * Fills BottomMenuFragment's annotated fields: the contract TextView comes from the inflated view,
 * and the seven strings come straight from the context's resources. unbind may run only once per
 * binding. It clears the view reference and keeps the strings.
 */
package com.velvoro.filter.soda.ui.setting.bottom;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class BottomMenuFragment_ViewBinding extends BaseFragment_ViewBinding {


    private BottomMenuFragment target;

    public BottomMenuFragment_ViewBinding(BottomMenuFragment target, View source) {
        super(target, source.getContext());
        this.target = target;

        // Looks up the view as a TextView; the description string is used in the error when it
        // cannot be found.
        target.contract = Utils.findRequiredViewAsType(source, R.id.setting_bottom_contract, "field 'contract'", TextView.class);

        Resources res = source.getContext().getResources();
        target.contractHeader = res.getString(R.string.contract);
        target.email = res.getString(R.string.help_contract);

        target.descTitle = res.getString(R.string.contract_title);
        target.descAppVersion = res.getString(R.string.contract_app_version);
        target.descAndroidVersion = res.getString(R.string.contract_android_version);
        target.descManufacturer = res.getString(R.string.contract_manufacturer);
        target.descDeviceModel = res.getString(R.string.contract_device_model);
    }

    @Override
    public void unbind() {
        BottomMenuFragment target = this.target;
        // A second unbind is refused, since target was already nulled by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Only the view is nulled. The string fields stay set after unbinding.
        target.contract = null;


        super.unbind();
    }
}
