/*
 * Binds one native ad's data to a caller-supplied view tree and lets the presenter undo that
 * binding. a(View) walks the tree recursively. A PromoCardRecyclerView gets the card listener and
 * any saved slider state. A MediaAdView is filled with embedded cards, a cover image, or a video
 * whose helper draws into an inserted TextureView. Other views get the shared click listener
 * unless the caller registered its own clickable views in h. The mode d and the weak references
 * recorded during binding are what c(), a(boolean) and the presenter's unbind step read later.
 */
package com.my.target.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.ba;
import com.my.target.bs;
import com.my.target.bx;
import com.my.target.by;
import com.my.target.ca;
import com.my.target.cb;
import com.my.target.cc;
import com.my.target.common.a.c;
import com.my.target.k;
import com.my.target.nativeads.views.MediaAdView;
import com.my.target.nativeads.views.PromoCardRecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

public final class b {

    /**
     * Ad data: its card list, cover image and video settings decide which branch of a(View) runs.
     */
    public final com.my.target.a.c.a.a_2 b;
    /**
     * Single listener for plain clicks, card slider events and video callbacks; the same object is
     * handed to every bound view.
     */
    public final a_2 a;
    // saved state of the card slider, restored on the next binding
    public Parcelable k;
    /**
     * Built from section.n() at construction; the presenter's unbind step removes its layout
     * listener and clears the view it holds.
     */
    public final cc c;

    /**
     * b() detaches the viewability listener from this view and drops the reference.
     */
    public WeakReference<bx> g;
    // binding mode: 0 - image, 1 - video, 2 - card slider view, 3 - cards inside MediaAdView
    public int d = 0;

    public boolean l;
    /**
     * Root of the bound tree, held weakly so the binding does not keep the layout alive;
     * visibility checks and unbinding both read it.
     */
    public WeakReference<View> e;
    /**
     * Set only in mode 2; c() reads visible cards from it and unbinding saves its state into k.
     */
    public WeakReference<cb> f;
    /**
     * Set whenever a MediaAdView is met, whatever mode follows; unbinding resets this view.
     */
    public WeakReference<MediaAdView> i;
    // views registered as clickable by the caller, null when the whole view tree is clickable
    public HashSet<WeakReference<View>> h;

    // the ad has cards
    private final boolean m;
    // the ad has a video
    private final boolean n;
    /**
     * Video helper, created at most once; later bindings reuse it, so playback state carries
     * across rebinding.
     */
    private com.my.target.a.a.a_2 o;
    /**
     * When true, the embedded card view and an image-mode MediaAdView stay clickable even though
     * the caller registered its own clickable views.
     */
    public boolean j;


    /**
     * m and n are fixed at construction, so the branch taken in a(View) depends only on the ad
     * data; section.o() must not be null because its size is read.
     */
    public b(com.my.target.a.c.a.a_2 section, a_2 listener) {

        this.a = listener;
        this.b = section;
        m = section.o().size() > 0;

        k videoSettings = section.G;
        n = videoSettings != null && videoSettings.E != null;

        c = new cc(section.n());
    }

    /**
     * Recursive. A PromoCardRecyclerView is treated specially only when the ad has cards;
     * otherwise it falls through to the generic branch and its children are visited.
     */
    public final void a(View view) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = ((ViewGroup) view);

            // Example: an ad with 3 cards and a slider earlier in the tree sets d to 2, so a
            // MediaAdView met afterwards does not embed a second card view.
            if (m && (group instanceof PromoCardRecyclerView)) {
                PromoCardRecyclerView cardView = (PromoCardRecyclerView) group;
                d = 2;
                cardView.setPromoCardSliderListener(a);
                if (k != null) {
                    cardView.a(k);
                }
                f = new WeakReference<>(cardView);

            } else if (group instanceof MediaAdView) {
                final MediaAdView mediaAdView = (MediaAdView) group;
                i = new WeakReference<>(mediaAdView);
                // The cover size lets the MediaAdView size itself; without a cover, width and
                // height stay 0, which triggers the video-size fallback further down.
                final com.my.target.common.a.b coverImage = b.h();

                int width = 0;
                int height = 0;
                if (coverImage != null) {
                    width = coverImage.b();
                    height = coverImage.c();
                    mediaAdView.a(width, height);
                }

                if (m) {
                    // Cards are shown in only one place: if a slider view was already bound, the
                    // MediaAdView is left without embedded cards.
                    if (d != 2) {
                        d = 3;

                        com.my.target.a.c.a.a_2 section = this.b;

                        final Context context = mediaAdView.getContext();
                        // Reuses a card view left from an earlier binding instead of stacking a
                        // second one.
                        ca promoCardView = a(mediaAdView);
                        if (promoCardView == null) {
                            promoCardView = new ca(context);
                            mediaAdView.addView(promoCardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                        if (k != null) {
                            promoCardView.a(k);
                        }
                        // Clickable only when the whole tree is clickable (h is null) or j
                        // overrides the caller's registration.
                        promoCardView.setClickable(h == null || j);
                        final List<com.my.target.a.c.a.b> items = section.o();
                        promoCardView.setupCards(items);
                        promoCardView.setPromoCardSliderListener(a);

                        // Makes the background transparent; unbinding sets it back to 0xffeeeeee.
                        mediaAdView.setBackgroundColor(0);

                        promoCardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    by imageView = (by) mediaAdView.getImageView();

                    if (coverImage != null) {
                        final Bitmap bitmap = coverImage.e();
                        // A decoded bitmap is shown directly; otherwise any picture left from a
                        // previous binding is cleared before the image and view are passed to
                        // ba.a.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageBitmap(null);
                            ba.a(coverImage, imageView);
                        }
                    } else {
                        imageView.setImageBitmap(null);
                    }

                    if (n) {
                        d = 1;
                        final k videoAdSettings = b.G;
                        c video = null;
                        if (videoAdSettings != null) {
                            // Example: with no cover image, width stays 0, so the view is sized
                            // from videoAdSettings.k() and e() instead.
                            if (width == 0 || height == 0) {
                                mediaAdView.a(videoAdSettings.k(), videoAdSettings.e());
                            }
                            video = (c) videoAdSettings.E;
                        }

                        if (o == null && video != null) {
                            d = 1;
                            o = new com.my.target.a.a.a_2(b, videoAdSettings, video);
                        }

                        if (o != null) {
                            final com.my.target.a.a.a_2 videoHelper = o;
                            // Both helper callbacks point to the same listener that receives card
                            // and click events.
                            videoHelper.i = a;
                            videoHelper.c = a;
                            "register video ad with view ".concat(String.valueOf(mediaAdView));
                            // This is the same call a() makes when releasing video; it runs before
                            // the new view reference is stored.
                            videoHelper.g();
                            videoHelper.d = new WeakReference<>(mediaAdView);
                            // the video is rendered into a texture placed under the other children
                            TextureView textureView = new TextureView(mediaAdView.getContext());
                            // Index 0 puts the texture beneath the image and controls; a(boolean)
                            // looks for it at child 0.
                            mediaAdView.addView(textureView, 0);
                            videoHelper.b.a(textureView);
                            // The helper's g and f flags decide whether e() or b() is called; when
                            // g is set, neither runs.
                            if (!videoHelper.g) {
                                if (videoHelper.f) {
                                    videoHelper.e();
                                } else {
                                    videoHelper.b();
                                }
                            }
                            mediaAdView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // videoHelper.c is read at click time, so a listener assigned
                                    // later still receives the click.
                                    videoHelper.c.onClick(v);
                                }
                            });
                        }
                    } else {
                        // Image-only mode: the play button and progress bar are hidden because
                        // nothing will play.
                        d = 0;

                        mediaAdView.getImageView().setVisibility(View.VISIBLE);

                        mediaAdView.getPlayButtonView().setVisibility(View.GONE);
                        mediaAdView.getProgressBarView().setVisibility(View.GONE);

                        if (h == null || j) {
                            mediaAdView.setOnClickListener(a);
                        }
                    }
                }

            } else {
                // The group's own listener is set only when no views were registered; its children
                // are still visited, so nested MediaAdView and slider views get bound.
                if (h == null) {
                    group.setOnClickListener(a);
                }

                final int childCount = group.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    final View child = group.getChildAt(i);
                    if (child == null) continue;

                    a(child);
                }
            }
        } else if (!(view instanceof bs) && h == null) {
            view.setOnClickListener(a);
        }
    }

    /**
     * Linear scan of direct children returning the first ca, or null if there is none; unbinding
     * and c() use it to find the embedded card view.
     */
    public static ca a(MediaAdView mediaAdView) {
        for (int i = 0; i < mediaAdView.getChildCount(); i++) {
            final View child = mediaAdView.getChildAt(i);
            if (child instanceof ca) {
                return (ca) child;
            }
        }
        return null;
    }

    /**
     * Releases the video helper's hold on its view; does nothing for ads without video.
     */
    public final void a() {
        if (o != null) {
            o.g();
        }
    }

    /**
     * Clears click listeners recursively, but skips RecyclerView and MediaAdView subtrees and does
     * not clear those views' own listeners; the presenter resets the MediaAdView separately.
     */
    public final void b(View view) {
        if (view instanceof ViewGroup) {
            if ((!(view instanceof RecyclerView)) && (!(view instanceof MediaAdView))) {
                final ViewGroup group = ((ViewGroup) view);
                final int childCount = group.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    final View child = group.getChildAt(i);
                    if (child == null) continue;

                    b(child);
                }

                group.setOnClickListener(null);
            }
        } else {
            view.setOnClickListener(null);
        }
    }

    /**
     * Safe to call repeatedly, because g is nulled after the listener is removed.
     */
    public final void b() {
        if (g != null) {
            bx prevViewability = g.get();
            if (prevViewability != null) {
                prevViewability.setViewabilityListener(null);
            }
            g.clear();
            g = null;
        }
    }

    /**
     * Returns card numbers only in modes 2 and 3 while the view is still alive, and null
     * otherwise; the presenter uses the numbers as indices into section.o().
     */
    public final int[] c() {
        if (d == 2) {
            if (f != null) {
                final cb promoCardSlider = f.get();
                if (promoCardSlider != null) {
                    return promoCardSlider.getVisibleCardNumbers();
                }
            }
        } else if (d == 3) {
            if (i != null) {
                final MediaAdView mediaAdView = i.get();
                if (mediaAdView != null) {
                    ca promoCardView = a(mediaAdView);
                    if (promoCardView != null) {
                        return promoCardView.getVisibleCardNumbers();
                    }
                }
            }
        }
        return null;
    }

    /**
     * false pauses through o.h(). true takes one of three paths: the view has been collected; the
     * window is not visible; or a first pass in the visible state, guarded by k so it runs once
     * until k is cleared.
     */
    public final void a(boolean allow) {

        if (o != null) {
            if (allow) {
                com.my.target.a.a.a_2 videoHelper = o;
                MediaAdView mediaAdView = videoHelper.n();
                if (mediaAdView == null) {
                    videoHelper.o();
                } else if (mediaAdView.getWindowVisibility() != View.VISIBLE) {
                    // When e is 1, j.a.f() is recorded into l before o(). Then e becomes 4 and k
                    // is cleared, so the next visible pass repeats the setup.
                    if (videoHelper.e == 1) {
                        if (videoHelper.j != null) {
                            videoHelper.l = videoHelper.j.a.f();
                        }
                        videoHelper.o();
                        videoHelper.e = 4;
                        videoHelper.k = false;
                        videoHelper.e();
                    } else {
                        videoHelper.o();
                    }
                } else if (!videoHelper.k) {
                    videoHelper.k = true;
                    TextureView textureView = null;
                    // The texture is expected at child 0, where a(View) inserted it; if it is not
                    // there, the helper is stopped instead.
                    if (mediaAdView.getChildAt(0) instanceof TextureView) {
                        textureView = (TextureView) mediaAdView.getChildAt(0);
                    }
                    if (textureView == null) {
                        videoHelper.o();
                    } else {
                        // o() also runs when j.b no longer matches the helper's a.
                        if (videoHelper.j != null && videoHelper.a != videoHelper.j.b) {
                            videoHelper.o();
                        }
                        // Shows the cover with a play button when f is false.
                        if (!videoHelper.f) {
                            mediaAdView.getImageView().setVisibility(View.VISIBLE);
                            mediaAdView.getPlayButtonView().setVisibility(View.VISIBLE);
                            mediaAdView.getProgressBarView().setVisibility(View.GONE);
                        }
                        if (videoHelper.f && !videoHelper.g) {
                            if (videoHelper.j != null && videoHelper.j.c()) {
                                videoHelper.j.h();
                            } else {
                                videoHelper.a(textureView, true);
                            }
                            videoHelper.p();
                        }
                    }
                }
            } else {
                o.h();
            }
        }
    }


    /**
     * One object serves as the click listener, the video helper callback and the card slider
     * listener, so a single presenter handler receives all three kinds of events.
     */
    public interface a_2 extends
            View.OnClickListener,
            com.my.target.a.a.a_2.b,
            cb.a_2 {
    }



}
