/*
 * Drives one native ad while it is on screen. It owns the binder (com.my.target.a.a.b) with
 * handler b as its listener, a visibility check a_3 that is scheduled on f, and c, which schedules
 * or cancels that check as a bx reports visibility. a_3 compares the bound view's visible area
 * with the threshold binder.b.F and sends the ad's "playbackStarted" statistics once. It also
 * reports each visible card once, then either keeps video going or stops checking. Clicks reach
 * a(i, View) through b, and a() undoes the binding in a fixed order.
 */
package com.my.target.a.b;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.my.target.ax;
import com.my.target.ba;
import com.my.target.bd;
import com.my.target.be;
import com.my.target.bs;
import com.my.target.bx;
import com.my.target.by;
import com.my.target.cb;
import com.my.target.cc;
import com.my.target.i;
import com.my.target.nativeads.views.MediaAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    /**
     * Public so it can be registered with a bx; forwards visibility changes to c.
     */
    public final bx.a_2 g;
    final com.my.target.a.c.a.a_2 d;
    public final com.my.target.a.a.b e;
    private final ax i;
    public final a_3 c;
    /**
     * Chosen from adData.E: exactly 1f uses bd.a, and any other value uses bd.a(int) with E times
     * 1000, so E = 0.25 gives bd.a(250).
     */
    public final bd f;
    // cards whose "playbackStarted" statistics were already sent
    final ArrayList<com.my.target.a.c.a.b> b_3;
    /**
     * Source of the event listener (a.c) that is told about clicks and about the first show.
     */
    final com.my.target.nativeads.a_2 a;
    // set once the ad has been shown
    public boolean h;

    /**
     * The binder must exist before c is built, because c receives the binder and the checker.
     */
    public a_2(com.my.target.nativeads.a_2 nativeAd, com.my.target.a.c.a.a_2 adData) {

        this.b_3 = new ArrayList<>();
        i = ax.a();
        c = new a_3();
        this.a = nativeAd;
        this.d = adData;
        b eventHandler = new b(this);
        e = new com.my.target.a.a.b(adData, eventHandler);
        float pointP = adData.E;

        if (pointP == 1f) {
            this.f = bd.a;
        } else {
            this.f = bd.a((int) (pointP * 1000));
        }

        g = new c(c, f, e);
    }

    /**
     * Teardown order matters: the root view is read first because binder.e is cleared at the end,
     * video is released before its view is reset, and the visibility check is cancelled last.
     */
    public final void a() {
        com.my.target.a.a.b binder = this.e;

        View view = binder.e != null ? binder.e.get() : null;

        binder.a();

        if (binder.f != null) {
            cb promoCardSlider = binder.f.get();
            if (promoCardSlider != null) {
                promoCardSlider.setPromoCardSliderListener(null);
                // Saved into k so the next binding restores the slider position. If an embedded
                // card view is also found below, its state overwrites this one.
                binder.k = promoCardSlider.getState();
                promoCardSlider.a();
            }
            binder.f = null;
        }

        if (binder.i != null) {
            MediaAdView mediaAdView = binder.i.get();
            if (mediaAdView != null) {
                final com.my.target.common.a.b coverImage = binder.b.h();
                final by imageView = (by) mediaAdView.getImageView();
                if (coverImage != null) {
                    ba.b(coverImage, imageView);
                }

                mediaAdView.getProgressBarView().setVisibility(View.GONE);
                mediaAdView.getPlayButtonView().setVisibility(View.GONE);
                imageView.setImageData(null);

                // Resets the cover size to 0x0 and restores the grey background that binding
                // replaced.
                mediaAdView.a(0, 0);

                mediaAdView.setOnClickListener(null);

                mediaAdView.setBackgroundColor(0xffeeeeee);

                cb promoCardView = com.my.target.a.a.b.a(mediaAdView);
                if (promoCardView != null) {
                    binder.k = promoCardView.getState();
                    promoCardView.a();
                    ((View) promoCardView).setVisibility(View.GONE);
                }
            }
            binder.i = null;
        }

        binder.b();

        // Only the caller's registered views lose their listeners; otherwise the whole tree is
        // cleared through b(View).
        if (binder.h != null) {
            for (WeakReference<View> weakView : binder.h) {
                if (weakView == null) continue;

                View child = weakView.get();
                if (child != null) {
                    child.setOnClickListener(null);
                }
            }
            binder.h = null;
        } else {
            if (view != null) {
                binder.b(view);
            }
        }

        if (view != null) {
            cc iconBinding = binder.c;
            if (iconBinding.b != null) {
                view.removeOnLayoutChangeListener(iconBinding.b);
            }
            bs iconView = iconBinding.d != null ? iconBinding.d.get() : null;
            if (iconView != null) {
                if (iconBinding.a != null) {
                    ba.b(iconBinding.a.a, iconView);
                }
                iconView.setOnClickListener(null);
                iconView.setImageBitmap(null);
                iconView.setVisibility(View.GONE);
                iconBinding.d.clear();
            }
            iconBinding.d = null;
        }

        if (binder.e != null) {
            binder.e.clear();
            binder.e = null;
        }

        this.f.b(this.c);
    }

    /**
     * Skips i.a(...) when adUnit or the view's context is null, but the event listener is still
     * notified.
     */
    final void a(i adUnit, View view) {
        if (adUnit != null) {
            final Context context = view.getContext();
            if (context != null) {
                i.a(adUnit, context);
            }
        }

        com.my.target.nativeads.a_2.a_3 eventListener = a.c;
        if (eventListener != null) {
            eventListener.b();
        }
    }

    public static final class b implements com.my.target.a.a.b.a_2 {

        private final a_2 a;

        b(a_2 presenter) {
            this.a = presenter;
        }


        /**
         * The card-specific step runs only for an id in range (with 3 cards, id 5 is ignored),
         * while the ad-level "click" statistics are sent either way.
         */
        @Override
        public final void a(View cardView, int id) {

            a_2 presenter = this.a;

            final List<com.my.target.a.c.a.b> items = presenter.d.o();
            if ((id >= 0) && (id < items.size())) {
                com.my.target.a.c.a.b banner = items.get(id);
                presenter.a(banner, cardView);
            }

            final Context context = cardView.getContext();
            if (context != null) {
                be.a(presenter.d.a.a("click"), context);
            }
        }

        @Override
        public final void a(View cardView, int[] visibleBannerIds) {
            final a_2 presenter = this.a;
            for (int id : visibleBannerIds) {
                final com.my.target.a.c.a.b banner = presenter.d.o().get(id);
                if (!presenter.h || presenter.b_3.contains(banner)) {
                    continue;
                }

                if (banner != null) {
                    final Context context = cardView.getContext();
                    if (context != null) {
                        be.a(banner.a.a("playbackStarted"), context);
                    }
                }

                presenter.b_3.add(banner);
            }
        }

        @Override
        public final void onClick(View view) {
            // A null view is dropped before any statistics or listener calls.
            if (view == null) {
                return;
            }

            a_2 presenter = this.a;
            presenter.a(presenter.d, view);
        }
    }

    /**
     * Runs on the f scheduler. Each pass either cancels itself or leaves the check scheduled,
     * which happens only for video (d == 1).
     */
    public final class a_3 implements Runnable {

        private a_3() {
        }

        @Override
        public final void run() {

            // -1: the view is gone, 0: not visible enough, 1: visible
            int state;

            a_2 presenter = a_2.this;
            com.my.target.a.a.b binder = presenter.e;

            View view = null;
            Context context = null;

            if (binder.e != null) {
                view = binder.e.get();
            }

            if (view == null) {
                state = -1;
            } else {
                int areaVisibilityPercent = 0;
                // Hidden, detached or mostly transparent views count as not visible without
                // measuring.
                if ((view.getVisibility() != View.VISIBLE) || (view.getParent() == null) || (view.getAlpha() < 0.5f)) {
                    areaVisibilityPercent = 0;
                } else {
                    Rect rect = new Rect();
                    if (view.getGlobalVisibleRect(rect)) {
                        double visibleArea = rect.width() * rect.height();
                        double totalArea = view.getWidth() * view.getHeight();
                        // Example: for a 100x200 view with 100x120 on screen, 12000 is compared
                        // with 20000 * F; with F = 0.5 the view counts as visible.
                        if (visibleArea >= totalArea * binder.b.F) {
                            areaVisibilityPercent = 1;
                        }
                    }
                }
                state = areaVisibilityPercent;
            }

            if (binder.e != null) {
                View v = binder.e.get();
                if (v != null) {
                    context = v.getContext();
                }
            }

            // binder.d: 1 - video, 2 - card slider view, 3 - cards inside MediaAdView
            if ((state == -1) || (context == null)) {
                // The view has been collected or has no context, so checking stops and the video
                // helper releases it.
                presenter.f.b(presenter.c);
                binder.a();
            } else if (presenter.h && (binder.d != 1)) {
                presenter.f.b(presenter.c);
                binder.b();
            } else if (state == 1) {
                // First visible pass: marks the ad shown, sends its statistics and notifies the
                // listener; for card modes it also reports the cards visible at this moment.
                if (!presenter.h) {
                    presenter.h = true;
                    be.a(presenter.d.a.a("playbackStarted"), context);
                    com.my.target.nativeads.a_2
                            .a_3 eventListener = presenter.a.c;
                    if (eventListener != null) {
                        eventListener.c();
                    }

                    if ((binder.d == 2) || (binder.d == 3)) {
                        int[] visibleBannerIds = binder.c();
                        if (visibleBannerIds != null) {
                            for (int id : visibleBannerIds) {
                                com.my.target.a.c.a.b banner = presenter.d.o().get(id);
                                if (!presenter.h || presenter.b_3.contains(banner) || (banner == null)) {
                                    continue;
                                }
                                be.a(banner.a.a("playbackStarted"), context);
                                presenter.b_3.add(banner);
                            }
                        }
                    }
                }

                // Video keeps the check scheduled so playback can follow later visibility changes;
                // other modes stop after the first show.
                if (binder.d == 1) {
                    binder.a(true);
                } else {
                    presenter.f.b(presenter.c);
                    binder.b();
                }
            } else {
                // Not visible enough: only video reacts, by pausing.
                if (binder.d == 1) {
                    binder.a(false);
                }
            }
        }
    }

    /**
     * Adapter passed out as g: a visible report schedules the check, and a hidden report pauses
     * video and cancels the check.
     */
    private static final class c implements bx.a_2 {

        private final a_3 a;
        private final bd b;
        private final com.my.target.a.a.b c;

        c(a_3 visibilityChecker, bd scheduler, com.my.target.a.a.b binder) {
            this.a = visibilityChecker;
            this.b = scheduler;
            this.c = binder;
        }


        @Override
        public final void a(boolean visible) {
            if (visible) {
                b.a(a);
            } else {
                c.a(false);
                b.b(a);
            }
        }
    }
}
