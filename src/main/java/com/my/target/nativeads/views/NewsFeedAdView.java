/*
 * Builds a card-style native ad view in code and fills it from a NativeAdData object. The
 * constructor creates the fixed child views and gives them shared static ids. Its RelativeLayout
 * rules place the age label left of the advertising label, the icon below them, and a vertical
 * text column right of the icon, with the CTA button pulled up over that column's bottom edge.
 * setupView then chooses what the column shows by ad type: a domain line for "web", and a genre
 * line or a star rating for "store". It may also move the CTA into a new row beside the disclaimer
 * or domain text. The getters hand out the same child views, so callers can restyle them.
 */
package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.RatingView;
import com.my.target.DisplayHelper;
import com.my.target.RoundedTextView;
import com.my.target.CardImageView;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.models.NativeAdData;

public class NewsFeedAdView extends RelativeLayout {
    /**
     * Ids are generated once when the class loads, so every instance uses the same ids. The
     * RelativeLayout rules below find sibling views by these ids, so no two of them may be equal.
     */
    private static final int ageRestrictionId = DisplayHelper.generateId();
    private static final int iconImageId = DisplayHelper.generateId();
    private static final int textContainerId = DisplayHelper.generateId();
    private static final int titleId = DisplayHelper.generateId();
    private static final int domainId = DisplayHelper.generateId();
    private static final int advertisingId = DisplayHelper.generateId();
    private static final int bodyId = DisplayHelper.generateId();
    private static final int ctaButtonId = DisplayHelper.generateId();
    private static final int starsRatingId = DisplayHelper.generateId();
    private static final int votesId = DisplayHelper.generateId();
    private static final int starsContainerId = DisplayHelper.generateId();
    private final TextView advertisingView;
    private final RoundedTextView ageRestrictionView;
    private final Button ctaButtonView;
    private final DisplayHelper displayHelper;
    private final TextView disclaimerView;

    private final TextView domainView;
    private final CardImageView iconImageView;
    private NativeAdData nativeAdData;
    private final LinearLayout starsContainer;
    private final RatingView starsRatingView;
    private final LinearLayout textContainer;
    private final TextView titleView;
    private final TextView votesView;
    /**
     * These three params objects start in the constructor and are replaced when setupView builds a
     * disclaimer or domain row. Each field holds whichever object was set last.
     */
    private LayoutParams domainLayoutParams;
    private LayoutParams disclaimerLayoutParams;
    private LayoutParams ctaLayoutParams;

    /**
     * Inflation constructor; it delegates with a default style attribute of 0.
     */
    public NewsFeedAdView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewsFeedAdView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.ageRestrictionView = new RoundedTextView(context);
        this.advertisingView = new TextView(context);
        this.iconImageView = new CardImageView(context);
        this.textContainer = new LinearLayout(context);
        this.titleView = new TextView(context);
        this.domainView = new TextView(context);
        this.starsContainer = new LinearLayout(context);
        this.starsRatingView = new RatingView(context);
        this.votesView = new TextView(context);
        this.disclaimerView = new TextView(context);
        this.ctaButtonView = new Button(context);
        this.displayHelper = DisplayHelper.getInstance(context);
        DisplayHelper.setViewName(this, "ad_view");
        int dipToPx = this.displayHelper.dipToPx(12);
        // The 12dp inner padding on all four sides keeps every child away from the card's border.
        setPadding(dipToPx, dipToPx, dipToPx, dipToPx);
        this.ageRestrictionView.setId(ageRestrictionId);
        this.ageRestrictionView.setBorder(-7829368, 0);
        this.ageRestrictionView.setPadding(this.displayHelper.dipToPx(2), 0, 0, 0);
        // -2 is WRAP_CONTENT. The 9dp right margin spaces the age label from the advertising
        // label, which the next rule (1, RIGHT_OF) places to its right.
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.rightMargin = this.displayHelper.dipToPx(9);
        this.ageRestrictionView.setLayoutParams(layoutParams);
        this.advertisingView.setId(advertisingId);
        LayoutParams layoutParams2 = new LayoutParams(-2, -2);
        layoutParams2.addRule(1, ageRestrictionId);
        this.advertisingView.setLayoutParams(layoutParams2);
        DisplayHelper.setViewName(this.advertisingView, "advertising_label");
        this.iconImageView.setId(iconImageId);
        // The icon is a fixed 54x54dp square. Rule 3 is BELOW, so it sits 9dp under the
        // advertising label.
        LayoutParams layoutParams3 = new LayoutParams(this.displayHelper.dipToPx(54), this.displayHelper.dipToPx(54));
        layoutParams3.addRule(3, advertisingId);
        layoutParams3.topMargin = this.displayHelper.dipToPx(9);
        this.iconImageView.setLayoutParams(layoutParams3);
        DisplayHelper.setViewName(this.iconImageView, "icon_image");
        this.textContainer.setId(textContainerId);
        this.textContainer.setOrientation(1);
        // The 54dp minimum height equals the icon's height, so the column is never shorter than
        // the icon when its text is short.
        this.textContainer.setMinimumHeight(this.displayHelper.dipToPx(54));
        // -1 is MATCH_PARENT. The column sits below the advertising label and right of the icon
        // with a 9dp gap. Its 3dp top margin is smaller than the icon's 9dp.
        LayoutParams layoutParams4 = new LayoutParams(-1, -2);
        layoutParams4.addRule(3, advertisingId);
        layoutParams4.addRule(1, iconImageId);
        layoutParams4.leftMargin = this.displayHelper.dipToPx(9);
        layoutParams4.topMargin = this.displayHelper.dipToPx(3);
        this.textContainer.setLayoutParams(layoutParams4);
        this.titleView.setId(titleId);
        DisplayHelper.setViewName(this.titleView, "title_text");
        this.titleView.setLayoutParams(new LayoutParams(-2, -2));
        this.domainView.setId(domainId);
        this.domainLayoutParams = new LayoutParams(-2, -2);
        this.domainLayoutParams.topMargin = this.displayHelper.dipToPx(2);
        this.domainView.setLayoutParams(this.domainLayoutParams);
        this.starsContainer.setId(starsContainerId);
        this.starsContainer.setOrientation(0);
        LayoutParams layoutParams5 = new LayoutParams(-2, -2);
        layoutParams5.addRule(3, bodyId);
        this.starsContainer.setLayoutParams(layoutParams5);
        this.starsRatingView.setId(starsRatingId);
        // These are LinearLayout params because the rating view's parent is the horizontal stars
        // container. The 4dp right margin separates the 73x12dp stars from the votes count.
        android.widget.LinearLayout.LayoutParams layoutParams6 = new android.widget.LinearLayout.LayoutParams(this.displayHelper.dipToPx(73), this.displayHelper.dipToPx(12));
        layoutParams6.topMargin = this.displayHelper.dipToPx(4);
        layoutParams6.rightMargin = this.displayHelper.dipToPx(4);
        this.starsRatingView.setLayoutParams(layoutParams6);
        this.votesView.setId(votesId);
        this.disclaimerLayoutParams = new LayoutParams(-2, -2);
        this.disclaimerLayoutParams.addRule(3, starsContainerId);
        this.disclaimerView.setLayoutParams(this.disclaimerLayoutParams);
        this.ctaButtonView.setId(ctaButtonId);
        this.ctaButtonView.setPadding(this.displayHelper.dipToPx(10), 0, this.displayHelper.dipToPx(10), 0);
        // With the transformation method cleared, the button shows ctaText as supplied and the
        // button style does not transform it.
        this.ctaButtonView.setTransformationMethod(null);
        // Together with one line and end ellipsizing, this keeps a long CTA on a single line cut
        // off with an ellipsis.
        this.ctaButtonView.setMaxEms(8);
        this.ctaButtonView.setLines(1);
        this.ctaButtonView.setEllipsize(TextUtils.TruncateAt.END);
        // The CTA is 30dp tall, BELOW the text column and aligned to the parent's right (rule 11).
        // The -23dp top margin pulls it up, so it overlaps the column's last 23dp and only 7dp
        // hangs below it.
        this.ctaLayoutParams = new LayoutParams(-2, this.displayHelper.dipToPx(30));
        this.ctaLayoutParams.addRule(3, textContainerId);
        this.ctaLayoutParams.addRule(11);
        this.ctaLayoutParams.topMargin = -this.displayHelper.dipToPx(23);
        this.ctaButtonView.setLayoutParams(this.ctaLayoutParams);
        DisplayHelper.setBorder(this, 0, -3806472);
        // Both drawables share a 1dp stroke and a 1dp corner radius. This one has a transparent
        // fill ({0, 0}). The second is filled with the same color passed to the card's setBorder
        // call above.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});
        gradientDrawable.setStroke(this.displayHelper.dipToPx(1), -16748844);
        gradientDrawable.setCornerRadius((float) this.displayHelper.dipToPx(1));
        GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-3806472, -3806472});
        gradientDrawable2.setStroke(this.displayHelper.dipToPx(1), -16748844);
        gradientDrawable2.setCornerRadius((float) this.displayHelper.dipToPx(1));
        // StateListDrawable uses the first entry whose state set matches. The filled drawable must
        // be added before the wildcard; otherwise the wildcard would match every state and the
        // filled one would never show.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{16842919}, gradientDrawable2);
        stateListDrawable.addState(StateSet.WILD_CARD, gradientDrawable);
        // View.setBackground exists only from API 16, so older versions fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.ctaButtonView.setBackground(stateListDrawable);
        } else {
            this.ctaButtonView.setBackgroundDrawable(stateListDrawable);
        }
        // Makes the whole card respond to clicks, not only the CTA button.
        setClickable(true);
        // Later children draw on top, so adding the CTA after the text column keeps it visible
        // where it overlaps the column. Title and domain become the column's children 0 and 1,
        // which the index-based inserts in setupView depend on.
        addView(this.ageRestrictionView);
        addView(this.advertisingView);
        addView(this.iconImageView);
        addView(this.textContainer);
        this.textContainer.addView(this.titleView);
        this.textContainer.addView(this.domainView);
        addView(this.ctaButtonView);
        addView(this.starsContainer);
        addView(this.disclaimerView);
        this.starsContainer.addView(this.starsRatingView);
        this.starsContainer.addView(this.votesView);
        this.ageRestrictionView.setTextColor(-6710887);
        this.ageRestrictionView.setBorder(-6710887, 0);
        this.ageRestrictionView.setBackgroundColor(0);
        // Text size unit 2 is SP, so these sizes follow the user's font scale. Typeface style 1
        // below is BOLD.
        this.advertisingView.setTextSize(2, 14.0f);
        this.advertisingView.setTextColor(-6710887);
        this.titleView.setTextColor(-16777216);
        this.titleView.setTextSize(2, 16.0f);
        this.titleView.setTypeface(null, 1);
        this.domainView.setTextColor(-6710887);
        this.domainView.setTextSize(2, 14.0f);
        this.votesView.setTextColor(-6710887);
        this.votesView.setTextSize(2, 14.0f);
        this.disclaimerView.setTextColor(-6710887);
        this.disclaimerView.setTextSize(2, 12.0f);
        this.ctaButtonView.setTextColor(-16748844);
    }

    /**
     * Each getter returns the live child view. Text or visibility changed through it can be
     * overwritten by the next setupView call.
     */
    public TextView getAdvertisingTextView() {
        return this.advertisingView;
    }

    public TextView getAgeRestrictionTextView() {
        return this.ageRestrictionView;
    }

    public Button getCtaButtonView() {
        return this.ctaButtonView;
    }

    public TextView getDisclaimerTextView() {
        return this.disclaimerView;
    }

    public TextView getDomainOrCategoryTextView() {
        return this.domainView;
    }

    public ImageView getIconImageView() {
        return this.iconImageView;
    }

    public RatingView getStarsRatingView() {
        return this.starsRatingView;
    }

    public TextView getTitleTextView() {
        return this.titleView;
    }

    public TextView getVotesTextView() {
        return this.votesView;
    }

    /**
     * A null argument changes nothing. Each branch only updates the views it handles. For a type
     * other than "web" or "store", the domain and stars views keep whatever state an earlier call
     * left.
     */
    public void setupView(NativeAdData nativeAdData2) {
        boolean z;
        if (nativeAdData2 != null) {
            this.nativeAdData = nativeAdData2;
            if ("web".equals(nativeAdData2.type)) {
                // 0 is VISIBLE and 8 is GONE. A web ad shows its domain and never the rating.
                this.domainView.setVisibility(0);
                this.starsContainer.setVisibility(8);
                this.domainView.setText(nativeAdData2.domain);
                DisplayHelper.setViewName(this.domainView, "domain_text");
            } else if ("store".equals(nativeAdData2.type)) {
                // Joins genre and sub-genre with a comma only when both are present. For example,
                // "Games" and "Puzzle" give "Games, Puzzle", only "Puzzle" gives "Puzzle", and
                // neither gives an empty string.
                String str2 = nativeAdData2.genre;
                String str3 = nativeAdData2.subGenre;
                String str4 = "";
                if (!TextUtils.isEmpty(str2)) {
                    str4 = str4 + str2;
                }
                if (!TextUtils.isEmpty(str4) && !TextUtils.isEmpty(str3)) {
                    str4 = str4 + ", ";
                }
                if (!TextUtils.isEmpty(str3)) {
                    str4 = str4 + str3;
                }
                // Only a rating in (0, 5] shows the stars. A rating of 0, a negative rating or 5.5
                // shows the genre text instead and hides the stars container.
                if (!(nativeAdData2.rating > 0.0f && nativeAdData2.rating <= 5.0f)) {
                    this.domainView.setVisibility(0);
                    this.domainView.setText(str4);
                    DisplayHelper.setViewName(this.domainView, "category_text");
                    this.starsContainer.setVisibility(8);
                } else {
                    this.starsRatingView.setRating(nativeAdData2.rating);
                    this.votesView.setText(String.valueOf(nativeAdData2.votes));
                    this.domainView.setVisibility(8);
                    // A view can have only one parent, so the container is detached before being
                    // re-added. Adding it without this would throw. Index 1 places the stars
                    // directly under the title.
                    ViewParent parent = this.starsContainer.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(this.starsContainer);
                    }
                    this.textContainer.addView(this.starsContainer, 1);
                    this.starsContainer.setVisibility(0);
                    this.starsRatingView.setVisibility(0);
                    // A vote count of 0 or less hides the count but keeps the stars visible.
                    if (nativeAdData2.votes > 0) {
                        this.votesView.setVisibility(0);
                    } else {
                        this.votesView.setVisibility(8);
                    }
                    this.domainView.setVisibility(8);
                    DisplayHelper.setViewName(this.votesView, "votes_text");
                    DisplayHelper.setViewName(this.starsRatingView, "rating_view");
                }
            }
            // With a loaded bitmap, the icon shows it on a transparent background. Without one, it
            // shows a solid placeholder sized from the image data. When imageData itself is null,
            // no placeholder size is set.
            ImageData imageData = nativeAdData2.imageData;
            if (imageData != null) {
                if (imageData.getBitmap() != null) {
                    this.iconImageView.setImageBitmap(imageData.getBitmap());
                    this.iconImageView.setBackgroundColor(0);
                    z = true;
                } else {
                    this.iconImageView.setBackgroundColor(-1118482);
                    this.iconImageView.setPlaceholderWidth(imageData.getWidth());
                    this.iconImageView.setPlaceholderHeight(imageData.getHeight());
                    z = false;
                }
            } else {
                z = false;
            }
            if (!z) {
                // This runs after the placeholder size is set, so it clears any earlier image but
                // keeps the placeholder dimensions.
                this.iconImageView.setImageData(null);
                this.iconImageView.setContentDescription("");
            }
            this.titleView.setText(nativeAdData2.title);
            this.advertisingView.setText(nativeAdData2.advertisingLabel);
            this.ctaButtonView.setText(nativeAdData2.ctaText);
            DisplayHelper.setViewName(this.ctaButtonView, "cta_button");
            if (!TextUtils.isEmpty(nativeAdData2.ageRestriction)) {
                this.ageRestrictionView.setText(nativeAdData2.ageRestriction);
                this.ageRestrictionView.setVisibility(0);
                DisplayHelper.setViewName(this.ageRestrictionView, "age_bordered");
            } else {
                // This only hides the view. The branch above makes it visible again.
                this.ageRestrictionView.setVisibility(8);
            }
            String str5 = nativeAdData2.disclaimer;
            // The CTA's parent is read once here and used by both row branches below. It may be
            // the card itself or a row left by an earlier call.
            ViewParent parent2 = this.ctaButtonView.getParent();
            if (!TextUtils.isEmpty(str5)) {
                // Disclaimer and CTA button share one row inside the text container
                ViewParent parent3 = this.disclaimerView.getParent();
                if (parent3 != null) {
                    ((ViewGroup) parent3).removeView(this.disclaimerView);
                }
                if (parent2 != null) {
                    ((ViewGroup) parent2).removeView(this.ctaButtonView);
                }
                // The new row spans the column's width and holds the disclaimer on the left and
                // the CTA on the right.
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
                this.disclaimerView.setText(str5);
                this.disclaimerView.setVisibility(0);
                this.disclaimerLayoutParams = new LayoutParams(-2, -2);
                // Rule 9 aligns the disclaimer to the row's left and rule 0 (LEFT_OF) ends it
                // before the CTA with a 3dp gap, so long text wraps instead of running under the
                // button.
                this.disclaimerLayoutParams.addRule(9);
                this.disclaimerLayoutParams.addRule(0, this.ctaButtonView.getId());
                this.disclaimerLayoutParams.rightMargin = this.displayHelper.dipToPx(3);
                this.disclaimerView.setLayoutParams(this.disclaimerLayoutParams);
                DisplayHelper.setViewName(this.disclaimerView, "disclaimer_text");
                // Fresh CTA params drop the BELOW rule and the -23dp margin, because positions are
                // now relative to the row, not the card.
                this.ctaLayoutParams = new LayoutParams(-2, this.displayHelper.dipToPx(30));
                this.ctaLayoutParams.addRule(11);
                this.ctaButtonView.setLayoutParams(this.ctaLayoutParams);
                relativeLayout.addView(this.disclaimerView);
                relativeLayout.addView(this.ctaButtonView);
                // The row goes in at index 2, after the title and whatever is at index 1. The
                // return means the domain row below is never built in the same call.
                this.textContainer.addView(relativeLayout, 2);
                return;
            }
            // This point is reached only when there is no disclaimer, so the disclaimer view is
            // hidden.
            this.disclaimerView.setVisibility(8);
            if ("web".equals(nativeAdData2.type)) {
                String str6 = nativeAdData2.domain;
                // With an empty domain, the CTA stays in its constructor position below the
                // column.
                if (!TextUtils.isEmpty(str6)) {
                    // Domain and CTA button share one row inside the text container
                    ViewParent parent4 = this.domainView.getParent();
                    if (parent4 != null) {
                        ((ViewGroup) parent4).removeView(this.domainView);
                    }
                    if (parent2 != null) {
                        ((ViewGroup) parent2).removeView(this.ctaButtonView);
                    }
                    RelativeLayout relativeLayout2 = new RelativeLayout(getContext());
                    relativeLayout2.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
                    this.domainLayoutParams = new LayoutParams(-2, -2);
                    this.domainLayoutParams.addRule(9);
                    this.domainLayoutParams.addRule(0, this.ctaButtonView.getId());
                    this.domainLayoutParams.rightMargin = this.displayHelper.dipToPx(3);
                    this.domainView.setLayoutParams(this.domainLayoutParams);
                    this.ctaLayoutParams = new LayoutParams(-2, this.displayHelper.dipToPx(30));
                    this.ctaLayoutParams.addRule(11);
                    // Inside the domain row, the CTA gets a positive 9dp top margin instead of the
                    // card-level negative one.
                    this.ctaLayoutParams.topMargin = this.displayHelper.dipToPx(9);
                    this.ctaButtonView.setLayoutParams(this.ctaLayoutParams);
                    relativeLayout2.addView(this.domainView);
                    relativeLayout2.addView(this.ctaButtonView);
                    // Index 1 puts the domain-and-CTA row directly under the title.
                    this.textContainer.addView(relativeLayout2, 1);
                }
            }
        }
    }
}
