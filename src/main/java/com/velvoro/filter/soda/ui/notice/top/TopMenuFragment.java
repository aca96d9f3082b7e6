/*
 * Top bar of the notice screen, with a single back button. It holds a presenter that adds nothing
 * of its own to the base class and passes lifecycle calls on to it. The back button uses the host
 * activity's back handling.
 */
package com.velvoro.filter.soda.ui.notice.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment;

/**
 * 공지 액티비티의 상단 메뉴
 *
 */
public class TopMenuFragment extends BaseFragment implements TopMenuView {

    private static final String TAG = "TopMenuFragment";

    private TopMenuPresenter presenter;

    /**
     * The arguments are set to an empty bundle, so getArguments() is non-null for this fragment.
     */
    public static TopMenuFragment newInstance() {
        TopMenuFragment fragment = new TopMenuFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_menu_top;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TopMenuPresenter();
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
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

    @OnClick(R.id.notice_top_move_back)
    public void onMoveBackClick() {
        // Uses the activity's back handling instead of finishing the activity, so the host decides
        // what back does. getActivity() is null once the fragment is detached, so this must only
        // run while it is attached.
        getActivity().onBackPressed();
    }
}
