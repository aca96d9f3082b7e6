/*
 * Base presenter holding one attached view between attachView and detachView, and registering
 * itself with StateHolder for that span; onDestroy ends it by detaching.
 */
package com.velvoro.filter.soda.ui.base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

import com.velvoro.filter.soda.util.StateHolder;

public class BasePresenter<T extends BaseView> {

    private static AtomicInteger sNextId = new AtomicInteger();

    private T view;
    private List<Call> pendingCalls;
    private int presenterId;

    public BasePresenter() {
        // Ids come from a counter shared by all presenters, starting at 1.
        presenterId = sNextId.incrementAndGet();
    }

    public T getView() {
        return view;
    }

    public void attachView(T view) {
        StateHolder.getInstance().register(this);
        this.view = view;
        // A fresh list on every attach; detachView cancels its calls before clearing the view.
        pendingCalls = new ArrayList<>();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The end of the presenter's life: the view is detached.
     */
    public void onDestroy() {
        detachView();
    }

    public void detachView() {
        cancelCalls();
        StateHolder.getInstance().unregister(this);
        view = null;
    }

    protected int getPresenterId() {
        return  presenterId;
    }

    private void cancelCalls() {
        for(Call c : pendingCalls) {
            c.cancel();
        }
    }

}
