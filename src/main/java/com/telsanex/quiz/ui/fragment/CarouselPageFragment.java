package com.telsanex.quiz.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.ui.view.TypeFaceButton;
import com.telsanex.android.utils.StringUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.CarouselItem;
import com.telsanex.quiz.util.BlurUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Fragment containing the content for a page into the Carousel
 * Is in charge of loading the CarouselItem deserialized from the "bean" Argument
 * and display the data.
 */
public class CarouselPageFragment extends BaseFragment {

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. A local target
     * could be collected before the bitmap arrives, and the background would never be set.
     */
    Target backgroundTarget;

    /**
     * Binds one carousel page from the CarouselItem JSON passed in the "bean" argument.
     */
    @Override
    protected void setupViews() {
        // deserialize
        Gson gson = new Gson();
        // The "bean" argument must be present. For a null string Gson returns null, and the lines
        // below dereference item straight away.
        CarouselItem item = gson.fromJson( getArguments().getString("bean"), CarouselItem.class );

        // bind data to layout
        ((TextView)findView(R.id.tv_caroussel_subtitle)).setText(item.subtitle);
        ((TextView)findView(R.id.tv_caroussel_title)).setText(item.title);

        // With no icon URL the icon view keeps whatever the layout gives it.
        if (!StringUtils.isEmpty(item.icon)) {
            ((NetworkImageView)findView(R.id.iv_carousel_icon)).setImageUrl(
                    item.icon,
                    DataService.getInstance().getImageLoader());
        }

        ((TypeFaceButton)findView(R.id.btn_item_action)).setText(item.buttonTitle);
        // The button carries its item so a click handler can read it back without parsing the
        // arguments again.
        findView(R.id.btn_item_action).setTag(item);

        // the background goes through a target so that a blurred version of it can be faded in

        final String backgroundUrl = UiUtils.getScreenSizedImageUrl(getActivity(), item.background);
        final ImageView backgroundView = (ImageView)findView(R.id.iv_carousel_item_background);

        backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap thumbnail, Picasso.LoadedFrom from) {
                
                // Display the raw background first
                backgroundView.setImageBitmap(thumbnail);

                // The fragment may be detached by the time the download ends. In that case only
                // the raw bitmap is shown.
                if (getActivity() != null) {
                    // use the blurUtil singleton to obtain a blurred version of the background
                    Bitmap blurred = BlurUtils.getInstance(getActivity().getApplicationContext())
                        .blurBitmap(backgroundUrl, thumbnail);

                    // If blurring yields nothing, the view stays on the raw bitmap set above.
                    if (blurred != null) {
                        // build the crossfade transition drawable for the target
                        TransitionDrawable td = new TransitionDrawable( new Drawable[] {
                                new BitmapDrawable(getResources(), thumbnail),
                                new BitmapDrawable(getResources(), blurred)
                        });

                        // Layer 0 (raw) is drawn until the transition is started; layer 1 holds
                        // the blurred copy.
                        backgroundView.setImageDrawable(td);
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {}

            @Override
            public void onPrepareLoad(Drawable drawable) {}
        };


        // start the picasso download
        // on API 17 or more it goes through the blurring target, otherwise straight into the view :
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            Picasso.with(getActivity()).load(backgroundUrl).placeholder(R.drawable.bg_nohistory_blur).into(backgroundTarget );
        else
            Picasso.with(getActivity()).load(backgroundUrl).placeholder(R.drawable.bg_nohistory_blur).into(backgroundView);

    }

    // This fragment has it's own layout
    @Override
    public int getLayoutId() {
        return R.layout.fragment_carousel_page;
    }

}
