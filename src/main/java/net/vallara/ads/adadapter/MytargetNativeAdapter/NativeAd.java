/*
 * Wraps a loaded myTarget native ad for the base native ad class. The constructor keeps the ad and
 * its b field, which the getters read for title, description, call to action and URLs, and sets a
 * listener that forwards b() to clicked and c() to impressed. registerView wires the ad into a
 * caller's view tree by hand. It records clickable views, finds or adds a viewability view and an
 * ad-choices view among the root's direct children, and then may call the engine's f.a(c).
 * unregisterView calls a() on the engine, release detaches the listener, and hasMissingViews
 * checks a container for the views this ad needs.
 */
package net.vallara.ads.adadapter.MytargetNativeAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.ba;
import com.my.target.bf;
import com.my.target.bs;
import com.my.target.bx;
import com.my.target.cc;
import com.my.target.e;
import com.my.target.nativeads.views.MediaAdView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * NativeAd.
 */
public class NativeAd extends AcbNativeAd {

    private static final String TAG = NativeAd.class.getSimpleName();
    /**
     * Set to null by release.
     */
    private com.my.target.nativeads.a_2 nativeAd;
    /**
     * Read by the text and URL getters; stays null when the constructor receives null, and release
     * does not clear it.
     */
    private com.my.target.nativeads.a.a_2 nativeAdData;

    public NativeAd(final AcbPlacement acbPlacement, com.my.target.nativeads.a_2 nativeAd_) {
        super(acbPlacement);
        this.nativeAd = nativeAd_;
        // A null ad leaves both fields null and sets no listener.
        if (this.nativeAd !=null) {
            this.nativeAdData = this.nativeAd.b;
            // Replaces the loading adapter's listener through the c field; a() and a(String) are
            // left empty here.
            this.nativeAd.c = new com.my.target.nativeads.a_2.a_3() {
                @Override
                public final void a() {
                }

                @Override
                public final void a(final String reason) {
                }

                @Override
                public final void b() {
                    notifyClicked();
                }

                @Override
                public final void c() {
                    notifyImpressed();
                }
            };
        }
    }

    @Override
    protected final void release() {
        super.release();
        // The listener is cleared before the reference is dropped; the null check makes a second
        // release do nothing.
        if (nativeAd != null) {
            nativeAd.c = null;
            nativeAd = null;
        }
    }

    @Override
    protected final void registerView(View view, List<View> clickableViews) {
        com.my.target.nativeads.a_2 targetAd = this.nativeAd;
        // Registration happens only when the ad has an a field.
        if (targetAd.a != null) {
            com.my.target.a.b.a_2 engine = targetAd.a;
            int adChoicesPlacement = targetAd.d;
            // engine.a() runs before the new registration; unregisterView makes the same call.
            engine.a();
            com.my.target.a.a.b presenter = engine.e;
            bx.a_2 viewabilityListener = engine.g;
            // Each clickable view is held by a weak reference. MediaAdView entries only set
            // presenter.j and get no click listener. For example, [title, MediaAdView, button]
            // stores three references, sets presenter.a on title and button, and sets j. A null
            // list leaves presenter.h as it was.
            if (clickableViews != null) {
                presenter.h = new HashSet<>();
                for (View clickableView : clickableViews) {
                    presenter.h.add(new WeakReference<>(clickableView));
                    if (clickableView instanceof MediaAdView) {
                        presenter.j = true;
                        continue;
                    }
                    clickableView.setOnClickListener(presenter.a);
                }
            }
            // The root is held weakly, so the presenter does not keep the view tree alive.
            presenter.e = new WeakReference<>(view);
            bx viewabilityView = null;
            // Viewability and ad-choices setup runs only for a ViewGroup root; a plain View gets
            // neither.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                bs adChoicesView = null;
                int childCount = group.getChildCount();
                // Only direct children are searched; if several match a type, the last one found
                // is used.
                for (int i = 0; i < childCount; i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof bs) {
                        adChoicesView = (bs) child;
                    } else if (child instanceof bx) {
                        viewabilityView = (bx) child;
                    }
                }
                // The labeled block lets a failed addView skip the listener and reference wiring
                // while ad-choices setup still runs. That failure sets presenter.l, which later
                // lets the f.a(c) call fire even without a visible viewability view.
                attachViewability: {
                    if (viewabilityView == null) {
                        viewabilityView = new bx(group.getContext());
                        viewabilityView.setId(bf.a());
                        bf.a(viewabilityView, "viewability_view");
                        try {
                            group.addView(viewabilityView);
                        } catch (Exception ex) {
                            new StringBuilder("Unable to add Viewability View: ").append(ex.getMessage());
                            presenter.l = true;
                            break attachViewability;
                        }
                    }
                    viewabilityView.setViewabilityListener(viewabilityListener);
                    presenter.g = new WeakReference<>(viewabilityView);
                }
                cc adChoicesHelper = presenter.c;
                // The placement from the ad's d field is stored even when there is no ad-choices
                // icon.
                adChoicesHelper.e = adChoicesPlacement;
                if (adChoicesHelper.a != null) {
                    // A bs found among the children is reused; otherwise a new one is made with
                    // bf.a(20, context) as fixed height and bf.a(2, context) as padding on every
                    // side.
                    if (adChoicesView == null) {
                        Context context = group.getContext();
                        adChoicesView = new bs(context);
                        adChoicesView.setId(bf.a());
                        bf.a(adChoicesView, "ad_choices");
                        adChoicesView.setFixedHeight(bf.a(20, context));
                        int padding = bf.a(2, context);
                        adChoicesView.setPadding(padding, padding, padding, padding);
                    }
                    adChoicesHelper.d = new WeakReference<>(adChoicesView);
                    e adChoices = adChoicesHelper.a;
                    adChoicesView.setVisibility(View.VISIBLE);
                    adChoicesView.setOnClickListener(adChoicesHelper.c);
                    group.addOnLayoutChangeListener(adChoicesHelper.b);
                    // Added only when it has no parent, so a reused child is not added twice; a
                    // failing add is swallowed.
                    if (adChoicesView.getParent() == null) {
                        try {
                            group.addView(adChoicesView);
                        } catch (Exception ex) {
                            new StringBuilder("Unable to add AdChoices View: ").append(ex.getMessage());
                        }
                    }
                    com.my.target.common.a.b adChoicesImage = adChoices.a;
                    Bitmap bitmap = adChoicesImage.e();
                    // A bitmap that is already available is set directly; otherwise ba.a receives
                    // the image and the view.
                    if (adChoicesImage.e() != null) {
                        adChoicesView.setImageBitmap(bitmap);
                    } else {
                        ba.a(adChoicesImage, adChoicesView);
                    }
                } else if (adChoicesView != null) {
                    adChoicesView.setImageBitmap(null);
                    adChoicesView.setVisibility(View.GONE);
                }
            }
            presenter.a(view);
            // Example: if h is true and the presenter's d is 0, nothing fires. If h is false, no
            // viewability view is tracked and l is false, visible is false and nothing fires. If h
            // is false and adding the viewability view failed, l is true and f.a(c) fires.
            if (!engine.h || engine.e.d == 1) {
                com.my.target.a.a.b currentPresenter = engine.e;
                bx trackedView;
                boolean visible;
                // The weak reference may already be cleared; then visible is false.
                if (currentPresenter.g != null && (trackedView = currentPresenter.g.get()) != null) {
                    visible = trackedView.a.a();
                } else {
                    visible = false;
                }
                if (visible || engine.e.l) {
                    engine.f.a(engine.c);
                }
            }
        }
    }

    @Override
    protected final boolean hasMissingViews(AcbNativeAdContainerView containerView) {
        View adActionView = containerView.getAdActionView();
        AcbNativeAdIconView adIconView = containerView.getAdIconView();
        ViewGroup adChoiceView = containerView.getAdChoiceView();
        View adCornerView = containerView.getAdCornerView();
        View adTitleView = containerView.getAdTitleView();
        AcbNativeAdPrimaryView adPrimaryView = containerView.getAdPrimaryView();

        // True when the corner, title, ad-choices or action view is missing, or when both icon and
        // primary views are missing. For example, a container with an icon but no primary view
        // passes if the rest exist.
        if (adCornerView == null || adTitleView == null ||
                (adIconView == null && adPrimaryView == null) || adChoiceView == null || adActionView == null) {
            return true;
        }
        return false;
    }

    @Override
    public final String getTitle() {
        return this.nativeAdData.e;
    }

    @Override
    public final String getDescription() {
        return this.nativeAdData.d;
    }

    @Override
    public final String getDomain() {
        // No domain is offered for this ad; always null.
        return null;
    }

    @Override
    public final String getIconUrl() {
        return this.nativeAdData.n.a();
    }

    @Override
    public final String getImageUrl() {
        return this.nativeAdData.m.a();
    }

    @Override
    public final String getCtaText() {
        return this.nativeAdData.f;
    }

    @Override
    public final String getDisclaimer() {
        // No disclaimer is offered for this ad; always null.
        return null;
    }

    @Override
    public final void unregisterView() {
        com.my.target.nativeads.a_2 targetAd = this.nativeAd;
        // Does nothing when the ad has no a field.
        if (targetAd.a != null) {
            targetAd.a.a();
        }
    }

}
