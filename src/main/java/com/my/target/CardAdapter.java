/*
 * Supplies image cards to a RecyclerView from the list in items, which the owner fills directly
 * along with clickListener. onCreateViewHolder builds the same view tree for each card: a
 * CardFrameLayout holding a CardImageView and an overlay FrameLayout that takes the clicks.
 * onBindViewHolder fills the image from a bitmap already in the ImageData or through ImageLoader,
 * then attaches the listener. onViewRecycled clears the image, cancels any load for that item and
 * detaches the listener.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.my.target.ad.model.Item;
import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

public final class CardAdapter extends RecyclerView.Adapter {
    /**
     * Read at bind time, so a change reaches only cards bound afterwards.
     */
    View.OnClickListener clickListener;
    private final Context context;
    final List<Item> items;

    /**
     * Uses defaultWidth or defaultHeight when the parent offers a size of 0 and keeps the original
     * measure mode, so an UNSPECIFIED width of 0 becomes defaultWidth, still UNSPECIFIED.
     */
    public static final class CardFrameLayout extends FrameLayout {
        public int defaultWidth;
        public int defaultHeight;

        public CardFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (w == 0) {
                w = this.defaultWidth;
            }
            if (h == 0) {
                h = this.defaultHeight;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, widthMode), MeasureSpec.makeMeasureSpec(h, heightMode));
        }
    }

    /**
     * Keeps the image view and the click overlay so bind and recycle reach them without lookups.
     */
    static final class CardViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout container;
        private final CardImageView mediaView;

        CardViewHolder(FrameLayout frameLayout, CardImageView cardImageView, FrameLayout frameLayout2) {
            super(frameLayout);
            this.mediaView = cardImageView;
            this.container = frameLayout2;
        }
    }

    CardAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The first card is type 1, the last is type 2 and the rest are 0. With a single item,
        // position 0 is checked first, so it is type 1. onCreateViewHolder ignores the type, so
        // all three build the same views.
        if (position == 0) {
            return 1;
        }
        if (position == this.items.size() - 1) {
            return 2;
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        // A position past the end of the list gives no item, and binding then sets only the
        // description and the listener.
        Item item = position < this.items.size() ? this.items.get(position) : null;
        ImageData image = item != null ? item.getImage() : null;
        // Placeholder dimensions come from the image data. A bitmap already in the ImageData is
        // shown directly; otherwise ImageLoader.load is asked to fill the view.
        if (image != null) {
            cardViewHolder.mediaView.setPlaceholderWidth(image.getWidth());
            cardViewHolder.mediaView.setPlaceholderHeight(image.getHeight());
            Bitmap bitmap = image.getBitmap();
            if (bitmap != null) {
                cardViewHolder.mediaView.setImageBitmap(bitmap);
            } else {
                ImageLoader.load(image, cardViewHolder.mediaView);
            }
        }
        // For example, the fourth card gets the description card_3.
        cardViewHolder.mediaView.setContentDescription("card_" + String.valueOf(position));
        cardViewHolder.container.setOnClickListener(this.clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardFrameLayout cardFrameLayout = new CardFrameLayout(this.context);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so a card wraps its width and fills the
        // parent's height, while both children fill the card.
        cardFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(-2, -1));
        CardImageView cardImageView = new CardImageView(this.context);
        DisplayHelper.setDebugId(cardImageView, "card_media_view");
        cardFrameLayout.addView(cardImageView, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout frameLayout = new FrameLayout(this.context);
        // The pressed background is added only if the RecyclerView is clickable when this holder
        // is created; holders made earlier keep their look.
        if (parent.isClickable()) {
            DisplayHelper.setPressedBackground(frameLayout, 0, 1153821432);
        }
        // Added after the image, so it sits on top and receives the taps.
        cardFrameLayout.addView(frameLayout, new FrameLayout.LayoutParams(-1, -1));
        return new CardViewHolder(cardFrameLayout, cardImageView, frameLayout);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        // The adapter position finds the item whose load is cancelled. With no position (-1) or a
        // list that has shrunk, no item is found, and only the image and the listener are cleared.
        int position = cardViewHolder.getAdapterPosition();
        Item item = (position < 0 || position >= this.items.size()) ? null : this.items.get(position);
        cardViewHolder.mediaView.setImageData(null);
        ImageData image = item != null ? item.getImage() : null;
        if (image != null) {
            ImageLoader.cancel(image, cardViewHolder.mediaView);
        }
        cardViewHolder.container.setOnClickListener(null);
    }
}
