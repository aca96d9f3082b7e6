/*
 * Hosts the folder list screen. In onCreate it creates the presenter and attaches itself as its
 * view, and in onViewCreated it builds the adapter once, installs it in the RecyclerView and hands
 * it to the presenter as the receiver for folder lists. Lifecycle calls and refresh are forwarded
 * to the presenter, and a tapped folder is passed on to presenter.selectFolder.
 */
package com.velvoro.filter.soda.ui.gallery.folder;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.velvoro.filter.camera_common.media.album.AlbumFolder;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment;

public class FolderFragment extends BaseFragment implements FolderView {

    private static final String TAG = "FolderFragment";
    @BindView(R.id.gallery_folder_recycler)
    public RecyclerView recyclerView;
    private FolderPresenter presenter;
    private FolderAdapter adapter;

    public static FolderFragment newInstance() {

        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FolderPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter outlives view re-creation, so a rebuilt view gets the folder list already
        // held instead of an empty one.
        if (adapter == null) {
            adapter = new FolderAdapter(Glide.with(this), folder -> FolderFragment.this.onFolderSelected(folder));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Until this runs, presenter.loadFolders returns without doing anything.
        presenter.setFolderView(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_folder;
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
        // Detaching also unregisters the presenter from AlbumManager, undoing the registration
        // made by attachView in onCreate.
        presenter.detachView();
    }

    public void refresh() {
        presenter.loadFolders();
    }

    private void onFolderSelected(AlbumFolder folder) {
        presenter.selectFolder(folder);
    }
}
