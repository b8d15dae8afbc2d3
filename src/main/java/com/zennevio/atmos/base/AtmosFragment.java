package com.zennevio.atmos.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Template fragment: onCreateView inflates getContentView() → findViews(view) → setListeners;
 * onViewCreated → initData. onVisible/onInvisible follow onResume/onPause, which in an
 * AtmosFragmentPagerAdapter only the current page reaches.
 */
public abstract class AtmosFragment extends Fragment {

    private boolean visible = false;

    protected abstract int getContentView();

    protected abstract void findViews(View view);

    protected abstract void setListeners();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * The page title in an AtmosFragmentPagerAdapter.
     */
    public abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        findViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisible(false);
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /**
     * A parent page tells its child page it is shown; only a resumed child becomes visible.
     */
    public void onChildVisible() {
        if (isResumed()) {
            setVisible(true);
        }
    }

    public void onChildInvisible() {
        setVisible(false);
    }

    private void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (visible) {
            onVisible();
        } else {
            onInvisible();
        }
    }
}
