/*
 * Shows one tutorial page built from a TutorialItem passed as JSON in the "bean" argument, with
 * its image resolved through UiUtils.getDrawableId. A "last" argument marks the final page. When
 * that page becomes visible to the user, its quit button appears and DataService records the
 * tutorial as read.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.TutorialItem;

public class TutoFragment extends BaseFragment {

    ImageView tutoImage;
    TextView titleView;
    TextView textView;
    Button quitButton;
    boolean isLast;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tuto;
    }

    @Override
    protected void setupViews() {

        String json = getArguments().getString("bean");
        TutorialItem item = new Gson().fromJson(json, TutorialItem.class);
        tutoImage.setImageResource(UiUtils.getDrawableId(getActivity(), item.image));
        titleView.setText(item.title);
        textView.setText(item.text);
        isLast = getArguments().getBoolean("last");

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) findView(R.id.tuto_ground).getLayoutParams();
        // The top margin is the screen width in pixels (a 1080-wide screen gives 1080) and the
        // bottom margin is 40dp converted to pixels. The same view is fetched again to apply the
        // changed params.
        param.setMargins(0, UiUtils.getScreenSize(getActivity()).x, 0, (int) UiUtils.dpToPx(40, getActivity()));
        findView(R.id.tuto_ground).setLayoutParams(param);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isLast && isVisibleToUser) {
            quitButton.setVisibility(View.VISIBLE);
            if (!DataService.getInstance().isTutorialRead()) {
                DataService.getInstance().setTutorialRead(true);
            }
        }
    }
}
