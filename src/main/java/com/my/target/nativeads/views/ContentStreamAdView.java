/*
 * Builds a native ad card in code and fills it from a NativeAdData. The constructor creates every
 * child view once. It gives them ids, RelativeLayout rules, text styles and a pressed-state button
 * background, then adds them to the layout. setupView then chooses between a promo card carousel
 * and a single media view, and arranges the domain or category, rating and disclaimer by the ad
 * type. It also sets the texts and icon. Getters hand the child views to callers; the media and
 * carousel getters return null until setupView has created the matching view.
 */
package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.CardImageView;
import com.my.target.DisplayHelper;
import com.my.target.RatingView;
import com.my.target.RoundedTextView;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.models.NativeAdData;
import com.my.target.nativeads.models.PromoCard;
import com.my.target.nativeads.factory.MediaAdViewFactory;

import java.util.ArrayList;

public class ContentStreamAdView extends RelativeLayout
{
    private final RoundedTextView ageRestrictionView;
    private final TextView advertisingView;
    private final CardImageView iconView;
    private final LinearLayout textContainer;
    private final TextView titleView;
    private final TextView domainOrCategoryView;
    private final TextView descriptionView;
    private final TextView secondTitleView;
    private final TextView secondDomainOrCategoryView;
    private final LinearLayout ratingContainer;
    private final RatingView starsRatingView;
    private final TextView votesView;
    private final TextView disclaimerView;
    private final Button ctaButton;
    private final DisplayHelper uiHelper;

    /**
     * Ids are generated once, when the class loads, so every instance shares the same values; they
     * exist so that the RelativeLayout rules below can refer to sibling views.
     */
    private static final int ageBorderId = DisplayHelper.generateId();
    private static final int iconId = DisplayHelper.generateId();
    private static final int textContainerId = DisplayHelper.generateId();
    private static final int titleId = DisplayHelper.generateId();
    private static final int domainId = DisplayHelper.generateId();
    private static final int descriptionId = DisplayHelper.generateId();
    private static final int advertisingId = DisplayHelper.generateId();
    /**
     * mediaViewId goes to whichever of the media view or carousel setupView attaches, so the rule
     * that puts the second title below it anchors to that view.
     */
    private static final int mediaViewId = DisplayHelper.generateId();
    private static final int secondTitleId = DisplayHelper.generateId();
    private static final int secondDomainId = DisplayHelper.generateId();
    private static final int ctaButtonId = DisplayHelper.generateId();
    private static final int starsId = DisplayHelper.generateId();
    private static final int votesId = DisplayHelper.generateId();
    private static final int ratingContainerId = DisplayHelper.generateId();

    /**
     * Replaced by a new object each time setupView moves the disclaimer, and always applied to
     * disclaimerView right after, so the field holds the params the disclaimer currently uses.
     */
    private RelativeLayout.LayoutParams disclaimerLayoutParams;

    /**
     * Created on the first setupView call with promo cards and reused after that; only its card
     * list changes between calls.
     */
    private PromoCardRecyclerView.CardAdapter promoCardAdapter;
    private PromoCardRecyclerView promoCardRecyclerView;
    private MediaAdView mediaAdView;
    /**
     * Last non-null data passed to setupView.
     */
    private NativeAdData nativeAd;

    public ContentStreamAdView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ContentStreamAdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        ageRestrictionView = new RoundedTextView(context);
        advertisingView = new TextView(context);
        iconView = new CardImageView(context);
        textContainer = new LinearLayout(context);
        titleView = new TextView(context);
        domainOrCategoryView = new TextView(context);
        descriptionView = new TextView(context);
        secondTitleView = new TextView(context);
        secondDomainOrCategoryView = new TextView(context);
        ratingContainer = new LinearLayout(context);
        starsRatingView = new RatingView(context);
        votesView = new TextView(context);
        disclaimerView = new TextView(context);
        ctaButton = new Button(context);

        uiHelper = DisplayHelper.getInstance(context);
        DisplayHelper.setViewTag(this, "ad_view");
        DisplayHelper.setViewTag(ageRestrictionView, "age_bordered");
        DisplayHelper.setViewTag(advertisingView, "advertising_label");
        DisplayHelper.setViewTag(titleView, "title_text");
        DisplayHelper.setViewTag(descriptionView, "description_text");
        DisplayHelper.setViewTag(secondTitleView, "title_text_2");
        DisplayHelper.setViewTag(starsRatingView, "rating_view");
        DisplayHelper.setViewTag(votesView, "votes_text");
        DisplayHelper.setViewTag(disclaimerView, "disclaimer_text");
        DisplayHelper.setViewTag(ctaButton, "cta_button");
        DisplayHelper.setViewTag(iconView, "icon_image");

        // Padding of 12 on every side of the card.
        setPadding(uiHelper.dp(12), uiHelper.dp(12), uiHelper.dp(12), uiHelper.dp(12));
        ageRestrictionView.setId(ageBorderId);
        ageRestrictionView.setBorder(-7829368, 0);
        ageRestrictionView.setPadding(uiHelper.dp(2), 0, 0, 0);
        // In these params -2 is WRAP_CONTENT and -1 MATCH_PARENT; in addRule 0, 1, 3, 9 and 11 are
        // RelativeLayout's LEFT_OF, RIGHT_OF, BELOW, ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.rightMargin = uiHelper.dp(9);
        ageRestrictionView.setLayoutParams(layoutParams);
        advertisingView.setId(advertisingId);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // The advertising label sits to the right of the age label on the top row.
        layoutParams.addRule(1, ageBorderId);
        advertisingView.setLayoutParams(layoutParams);
        iconView.setId(iconId);
        // The icon is a fixed 54 square below the advertising label, with the text column to its
        // right.
        layoutParams = new RelativeLayout.LayoutParams(uiHelper.dp(54), uiHelper.dp(54));
        layoutParams.addRule(3, advertisingId);
        layoutParams.topMargin = uiHelper.dp(9);
        iconView.setLayoutParams(layoutParams);
        textContainer.setId(textContainerId);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        // A minimum height equal to the icon size keeps a short text column at least as tall as
        // the icon.
        textContainer.setMinimumHeight(uiHelper.dp(54));
        layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(3, advertisingId);
        layoutParams.addRule(1, iconId);
        layoutParams.leftMargin = uiHelper.dp(9);
        layoutParams.topMargin = uiHelper.dp(2);
        textContainer.setLayoutParams(layoutParams);
        titleView.setId(titleId);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        titleView.setLayoutParams(layoutParams);
        domainOrCategoryView.setId(domainId);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = uiHelper.dp(2);
        domainOrCategoryView.setLayoutParams(layoutParams);
        descriptionView.setId(descriptionId);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = uiHelper.dp(2);
        descriptionView.setLayoutParams(layoutParams);
        secondTitleView.setId(secondTitleId);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // No child carries mediaViewId until setupView adds the media view or carousel, so this
        // rule only takes effect after that.
        layoutParams.addRule(3, mediaViewId);
        layoutParams.topMargin = uiHelper.dp(2);
        secondTitleView.setLayoutParams(layoutParams);
        secondDomainOrCategoryView.setId(secondDomainId);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // The second domain, the rating row and the button all sit below the second title, and the
        // button is also pinned to the right edge.
        layoutParams.addRule(3, secondTitleId);
        secondDomainOrCategoryView.setLayoutParams(layoutParams);
        ratingContainer.setId(ratingContainerId);
        ratingContainer.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(3, secondTitleId);
        ratingContainer.setLayoutParams(layoutParams);
        starsRatingView.setId(starsId);
        // Fixed 73 by 12 size for the stars, with 4 of space on the top and right.
        LinearLayout.LayoutParams starsLayoutParams = new LinearLayout.LayoutParams(uiHelper.dp(73), uiHelper.dp(12));
        starsLayoutParams.topMargin = uiHelper.dp(4);
        starsLayoutParams.rightMargin = uiHelper.dp(4);
        starsRatingView.setLayoutParams(starsLayoutParams);
        votesView.setId(votesId);
        // Initial place of the disclaimer, below the rating row; setupView replaces these params
        // for web and store ads.
        disclaimerLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        disclaimerLayoutParams.addRule(3, ratingContainerId);
        disclaimerView.setLayoutParams(disclaimerLayoutParams);
        ctaButton.setId(ctaButtonId);
        ctaButton.setPadding(uiHelper.dp(10), 0, uiHelper.dp(10), 0);
        // At most 8 ems wide and one line, so a long call-to-action text is cut with an ellipsis
        // at its end.
        ctaButton.setMaxEms(8);
        ctaButton.setLines(1);
        ctaButton.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(-2, uiHelper.dp(30));
        layoutParams.addRule(3, secondTitleId);
        layoutParams.addRule(11);
        ctaButton.setLayoutParams(layoutParams);
        // Clearing the transformation method drops the button's default all-caps transform, so
        // ctaText shows as given.
        ctaButton.setTransformationMethod(null);
        DisplayHelper.setBackground(this, 0, -3806472);

        GradientDrawable normalDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0 });
        normalDrawable.setStroke(uiHelper.dp(1), -16748844);
        normalDrawable.setCornerRadius(uiHelper.dp(1));
        // The pressed fill uses the same colour passed as the card's background at the
        // setBackground call above, with the same stroke and corner as the normal state.
        GradientDrawable pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { -3806472, -3806472 });
        pressedDrawable.setStroke(uiHelper.dp(1), -16748844);
        pressedDrawable.setCornerRadius(uiHelper.dp(1));
        // StateListDrawable uses the first entry whose states match, and WILD_CARD matches every
        // state, so the pressed entry must be added first; in the other order the pressed look
        // would never show.
        StateListDrawable ctaBackground = new StateListDrawable();
        ctaBackground.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        ctaBackground.addState(StateSet.WILD_CARD, normalDrawable);
        ctaButton.setBackgroundDrawable(ctaBackground);
        setClickable(true);
        // Children are appended in this order, which sets drawing order; the media view or
        // carousel is appended later by setupView and so draws after these.
        addView(ageRestrictionView);
        addView(advertisingView);
        addView(iconView);
        addView(textContainer);
        textContainer.addView(titleView);
        textContainer.addView(domainOrCategoryView);
        textContainer.addView(descriptionView);
        addView(secondTitleView);
        addView(secondDomainOrCategoryView);
        addView(ctaButton);
        addView(ratingContainer);
        addView(disclaimerView);
        ratingContainer.addView(starsRatingView);
        ratingContainer.addView(votesView);
        // In setTextSize the unit 2 is TypedValue.COMPLEX_UNIT_SP, and setTypeface(null, 1) asks
        // for Typeface.BOLD.
        ageRestrictionView.setTextColor(-6710887);
        ageRestrictionView.setBorder(-6710887, 0);
        ageRestrictionView.setBackgroundColor(0);
        advertisingView.setTextSize(2, 14.0F);
        advertisingView.setTextColor(-6710887);
        titleView.setTextColor(-16777216);
        titleView.setTextSize(2, 16.0F);
        titleView.setTypeface(null, 1);
        domainOrCategoryView.setTextColor(-6710887);
        domainOrCategoryView.setTextSize(2, 14.0F);
        descriptionView.setTextColor(-16777216);
        descriptionView.setTextSize(2, 14.0F);
        secondTitleView.setTextColor(-16777216);
        secondTitleView.setTextSize(2, 16.0F);
        secondTitleView.setTypeface(null, 1);
        secondDomainOrCategoryView.setTextColor(-6710887);
        secondDomainOrCategoryView.setTextSize(2, 14.0F);
        votesView.setTextColor(-6710887);
        votesView.setTextSize(2, 14.0F);
        disclaimerView.setTextColor(-6710887);
        disclaimerView.setTextSize(2, 12.0F);
        ctaButton.setTextColor(-16748844);
    }

    public TextView getAdvertisingTextView()
    {
        return advertisingView;
    }

    public TextView getAgeRestrictionTextView()
    {
        return ageRestrictionView;
    }

    public Button getCtaButtonView()
    {
        return ctaButton;
    }

    public TextView getDescriptionTextView()
    {
        return descriptionView;
    }

    public TextView getDisclaimerTextView()
    {
        return disclaimerView;
    }

    public TextView getDomainOrCategoryTextView()
    {
        return domainOrCategoryView;
    }

    public ImageView getIconImageView()
    {
        return iconView;
    }

    /**
     * Null until setupView runs without promo cards, and null again after a call with cards
     * removes an attached media view.
     */
    public MediaAdView getMediaAdView()
    {
        return mediaAdView;
    }

    /**
     * Null until setupView runs with promo cards, and null again after a call without cards
     * removes an attached carousel.
     */
    public PromoCardRecyclerView getPromoCardRecyclerView()
    {
        return promoCardRecyclerView;
    }

    public TextView getSecondDomainOrCategoryTextView()
    {
        return secondDomainOrCategoryView;
    }

    public TextView getSecondTitleTextView()
    {
        return secondTitleView;
    }

    public RatingView getStarsRatingView()
    {
        return starsRatingView;
    }

    public TextView getTitleTextView()
    {
        return titleView;
    }

    public TextView getVotesTextView()
    {
        return votesView;
    }

    public void setupView(NativeAdData objNativeAdData)
    {
        // A null argument returns at once and leaves the card showing what the previous call set.
        if (objNativeAdData == null)
            return;

        nativeAd = objNativeAdData;
        // Having any promo card chooses the carousel layout: the whole second row is hidden here,
        // though the disclaimer is shown again further down if the ad has one.
        boolean hasPromoCards = !objNativeAdData.promoCards.isEmpty();
        if (hasPromoCards)
        {
            secondTitleView.setVisibility(View.GONE);		// View.GONE = 8
            secondDomainOrCategoryView.setVisibility(View.GONE);
            ctaButton.setVisibility(View.GONE);
            ratingContainer.setVisibility(View.GONE);
            disclaimerView.setVisibility(View.GONE);
            // An attached media view is removed and the field cleared, so a later call without
            // cards builds a new one.
            if (mediaAdView != null)
            {
                ViewParent parent = mediaAdView.getParent();
                if (parent != null)
                {
                    ((ViewGroup) parent).removeView(mediaAdView);
                    mediaAdView = null;
                }
            }

            // Built once and reused while ads keep having cards; it takes mediaViewId, sits below
            // the text column and fills the width and height left to it.
            if (promoCardRecyclerView == null)
            {
                Context context = getContext();
                promoCardRecyclerView = new PromoCardRecyclerView(context);
                promoCardRecyclerView.setId(mediaViewId);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                params.addRule(3, textContainerId);
                params.topMargin = uiHelper.dp(2);
                promoCardRecyclerView.setLayoutParams(params);
                addView(promoCardRecyclerView);
            }

            PromoCardRecyclerView recyclerView = promoCardRecyclerView;
            ArrayList<PromoCard> cards = objNativeAdData.promoCards;
            // Each card view this adapter creates is a PromoCardView built on this card's context.
            if (promoCardAdapter == null)
                promoCardAdapter = new PromoCardRecyclerView.CardAdapter() {

                    @Override
                    public final PromoCardItemView createCard()
                    {
                        Context context = ContentStreamAdView.this.getContext();
                        return new PromoCardView(context);
                    }
                };

            PromoCardRecyclerView.CardAdapter cardAdapter = promoCardAdapter;
            // The shared list is cleared and refilled rather than replaced, then
            // notifyDataSetChanged makes the carousel redraw; e.g. an ad with three cards followed
            // by one with two leaves exactly those two.
            cardAdapter.cards.clear();
            cardAdapter.cards.addAll(cards);
            cardAdapter.notifyDataSetChanged();
            recyclerView.setPromoCardAdapter(promoCardAdapter);
        }
        else {
            // Only the second title and button are shown here; the second domain, rating row and
            // disclaimer take their visibility from the type and disclaimer steps below. For a
            // type other than web or store, the second domain and rating row keep whatever an
            // earlier call left.
            secondTitleView.setVisibility(View.VISIBLE);
            ctaButton.setVisibility(View.VISIBLE);
            if (promoCardRecyclerView != null)
            {
                ViewParent parent = promoCardRecyclerView.getParent();
                if (parent != null)
                {
                    ((ViewGroup) parent).removeView(promoCardRecyclerView);
                    promoCardRecyclerView = null;
                }
            }
            // Made once through MediaAdViewFactory and reused; it takes mediaViewId and sits below
            // the text column at full width.
            if (mediaAdView == null)
            {
                mediaAdView = MediaAdViewFactory.createMediaAdView(getContext());
                mediaAdView.setId(mediaViewId);
                DisplayHelper.setViewTag(mediaAdView, "media_view");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                params.addRule(3, textContainerId);
                params.topMargin = uiHelper.dp(2);
                mediaAdView.setLayoutParams(params);
                addView(mediaAdView);
            }
        }

        String type = objNativeAdData.type;
        // The type is matched case-sensitively and a null type matches neither branch.
        if ("web".equals(type))
        {
            // With promo cards a web ad changes nothing in this branch, so both domain views keep
            // their earlier text.
            if (!hasPromoCards)
            {
                // For web, the domain shows on both lines, the rating row is hidden and the
                // disclaimer moves below the second domain line.
                secondDomainOrCategoryView.setVisibility(View.VISIBLE);
                ratingContainer.setVisibility(View.GONE);
                domainOrCategoryView.setText(objNativeAdData.domain);
                secondDomainOrCategoryView.setText(objNativeAdData.domain);
                disclaimerLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
                disclaimerLayoutParams.addRule(3, secondDomainId);
                disclaimerView.setLayoutParams(disclaimerLayoutParams);
                DisplayHelper.setViewTag(domainOrCategoryView, "domain_text");
                DisplayHelper.setViewTag(secondDomainOrCategoryView, "domain_text_2");
            }
        }
        else if ("store".equals(type)) {
            String category = objNativeAdData.category;
            String subCategory = objNativeAdData.subcategory;
            // Joins the two parts with a comma only when both are present: category "Games" and
            // subcategory "Puzzle" give "Games, Puzzle", only "Puzzle" gives "Puzzle", and neither
            // gives an empty string.
            String categoryText = "";

            if (!TextUtils.isEmpty(category))
                categoryText = "" + category;
            if ((!TextUtils.isEmpty(categoryText)) && (!TextUtils.isEmpty(subCategory)))
                categoryText = categoryText + ", ";
            if (!TextUtils.isEmpty(subCategory))
                categoryText = categoryText + subCategory;
            // The category tags are set for every store ad, with or without promo cards.
            DisplayHelper.setViewTag(domainOrCategoryView, "category_text");
            DisplayHelper.setViewTag(secondDomainOrCategoryView, "category_text_2");
            if (!hasPromoCards) {
                float rating = objNativeAdData.rating;
                int votes = objNativeAdData.votes;
                // the stars are shown only for a rating within (0, 5]
                if ((rating > 0.0F) && (rating <= 5.0F)) {
                    starsRatingView.setVisibility(View.VISIBLE);
                    // The count shows only for a positive number of votes; e.g. rating 4.2 with 0
                    // votes shows stars without a number.
                    if (votes > 0) {
                        votesView.setVisibility(View.VISIBLE);
                        votesView.setText(String.valueOf(votes));
                    } else {
                        votesView.setVisibility(View.GONE);
                    }
                    // With a valid rating the category shows only on the first line, and the
                    // rating row takes the second line's place.
                    secondDomainOrCategoryView.setVisibility(View.GONE);
                    secondDomainOrCategoryView.setVisibility(View.GONE);
                    ratingContainer.setVisibility(View.VISIBLE);
                    domainOrCategoryView.setText(categoryText);
                    starsRatingView.setRating(rating);
                    // The disclaimer goes below the rating row, stretched from the left edge (-1
                    // is RelativeLayout.TRUE) to 4 short of the button, so it does not run under
                    // the button.
                    disclaimerLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
                    disclaimerLayoutParams.addRule(3, ratingContainerId);
                    disclaimerLayoutParams.addRule(0, ctaButtonId);
                    disclaimerLayoutParams.rightMargin = uiHelper.dp(4);
                    disclaimerLayoutParams.addRule(9, -1);
                    disclaimerView.setLayoutParams(disclaimerLayoutParams);
                } else {
                    // A rating outside (0, 5], e.g. 0 or 6, hides the rating row and shows the
                    // category on the second line, with the disclaimer placed below that line and
                    // kept left of the button.
                    secondDomainOrCategoryView.setVisibility(View.VISIBLE);
                    ratingContainer.setVisibility(View.GONE);
                    secondDomainOrCategoryView.setText(categoryText);
                    disclaimerLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
                    disclaimerLayoutParams.addRule(3, secondDomainId);
                    disclaimerLayoutParams.addRule(0, ctaButtonId);
                    disclaimerLayoutParams.rightMargin = uiHelper.dp(4);
                    disclaimerLayoutParams.addRule(9, -1);
                    disclaimerView.setLayoutParams(disclaimerLayoutParams);
                }
            }
            // The first line gets the category text in every store case, including when promo
            // cards hide the second row.
            domainOrCategoryView.setText(categoryText);
        }

        String disclaimer = objNativeAdData.disclaimer;
        // Visibility here overrides the earlier steps: an empty or null disclaimer hides the view,
        // and a non-empty one shows it even in the carousel layout.
        if (!TextUtils.isEmpty(disclaimer)) {
            disclaimerView.setVisibility(View.VISIBLE);
            disclaimerView.setText(disclaimer);
        } else {
            disclaimerView.setVisibility(View.GONE);
        }

        ImageData icon = objNativeAdData.icon;
        iconView.setImageData(icon);
        // placeholder background while the icon has no image
        if (icon == null || icon.getBitmap() == null)
            iconView.setBackgroundColor(-1118482);
        else
            iconView.setBackgroundColor(0);
        titleView.setText(objNativeAdData.title);
        descriptionView.setText(objNativeAdData.description);
        advertisingView.setText(objNativeAdData.advertisingLabel);

        // An empty or null age restriction hides its label, leaving the advertising label's
        // RIGHT_OF anchor gone.
        if (!TextUtils.isEmpty(objNativeAdData.ageRestrictions)) {
            ageRestrictionView.setVisibility(View.VISIBLE);
            ageRestrictionView.setText(objNativeAdData.ageRestrictions);
        } else {
            ageRestrictionView.setVisibility(View.GONE);
        }
        ctaButton.setText(objNativeAdData.ctaText);
        // The second title repeats the main title; it is visible only in the layout without promo
        // cards.
        secondTitleView.setText(objNativeAdData.title);
    }
}
