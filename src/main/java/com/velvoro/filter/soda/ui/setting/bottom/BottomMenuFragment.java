/*
 * Bottom part of the settings screen, showing a contact line whose trailing email is underlined
 * and which starts an email destination when tapped. The fragment owns a BottomMenuPresenter for
 * its whole life: it is created and attached in onCreate. It is fed the bound strings in
 * onCreateView, and it follows onResume, onPause and onDestroy. The presenter builds the text and
 * calls back into showContract and bindContract.
 */
package com.velvoro.filter.soda.ui.setting.bottom;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.navigation.ActivityStarter;
import com.velvoro.filter.soda.navigation.ContractExtra;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.ui.base.BaseFragment;

public class BottomMenuFragment extends BaseFragment implements BottomMenuView {

    private static final String TAG = "BottomMenuFragment";

    private BottomMenuPresenter presenter;


    /**
     * Factory that attaches an empty arguments Bundle; no values are read from it.
     */
    public static BottomMenuFragment newInstance() {
        BottomMenuFragment f = new BottomMenuFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Bound by BottomMenuFragment_ViewBinding; it is cleared to null on unbind.
     */
    @BindView(R.id.setting_bottom_contract)
    public TextView contract;

    @BindString(R.string.contract)
    public String contractHeader;
    @BindString(R.string.help_contract)
    public String email;

    @BindString(R.string.contract_title)
    public String descTitle;
    @BindString(R.string.contract_app_version)
    public String descAppVersion;
    @BindString(R.string.contract_android_version)
    public String descAndroidVersion;
    @BindString(R.string.contract_manufacturer)
    public String descManufacturer;
    @BindString(R.string.contract_device_model)
    public String descDeviceModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BottomMenuPresenter();
        // The presenter must be attached here because onCreateView calls updateInfo, which uses
        // the view.
        presenter.attachView(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The bound strings and the contract view must already be set when super.onCreateView
        // returns, because updateInfo reads the strings and calls showContract and bindContract.
        presenter.updateInfo(contractHeader, email, descTitle, descAppVersion, descAndroidVersion, descManufacturer, descDeviceModel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_menu_bottom;
    }

    @Override
    public void showContract(String contractInfo, int emailLength) {
        SpannableString contractContent = new SpannableString(contractInfo);
        contractContent.setSpan(new UnderlineSpan(), contractInfo.length() - emailLength, contractInfo.length(), 0);
        contract.setText(contractContent);
    }

    @Override
    public void bindContract(final String subject, final String text, final String email) {
        // The listener replaces any earlier one. ContractExtra takes text, email and subject, in a
        // different order from this method's parameters.
        contract.setOnClickListener(view -> {
            ActivityStarter.Companion.start(this, Destination.EmailDestination.INSTANCE,
                    new ContractExtra(text, email, subject));
        });
    }


}
