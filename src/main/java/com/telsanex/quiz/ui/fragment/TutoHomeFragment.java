/*
 * Shows either the tutorial's opening page or, when the "end" argument is true, its closing page;
 * showing the closing page to the user marks the tutorial as read.
 */
package com.telsanex.quiz.ui.fragment;

import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;

public class TutoHomeFragment extends BaseFragment {

    @Override
    protected void setupViews() {
    }

    @Override
    public int getLayoutId() {
        return (isEnd() ? R.layout.fragment_tuto_end : R.layout.fragment_tuto_home);
    }

    private boolean isEnd() {
        // Missing arguments count as not the end, so the opening layout is used.
        return (getArguments() != null && getArguments().getBoolean("end"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isEnd() && isVisibleToUser) {
            if (!DataService.getInstance().isTutorialRead()) {
                DataService.getInstance().setTutorialRead(true);
            }
        }
    }

}
