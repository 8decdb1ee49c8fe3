package com.telsanex.android.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: inflates getLayoutId(), binds the subclass's fields through its
 * $$ViewInjector, then lets it set its views up in setupViews().
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() is set from here on, so setupViews can use findView.
        setupViews();
    }

    /**
     * A view of this fragment's layout, or null when the fragment has no view (yet or any more).
     */
    public View findView(int id) {
        View view = getView();

        return view == null ? null : view.findViewById(id);
    }

    protected abstract void setupViews();

    public abstract int getLayoutId();
}
