package com.my.target;

import android.os.Parcelable;
import android.view.View;

/**
 * Describes a card slider that reports visible and selected cards to a listener, saves and
 * restores its state as a Parcelable, and can be reset.
 */
public interface PromoCardSlider {

    /**
     * Set listener on this component
     */
    void setPromoCardSliderListener(PromoCardSliderListener listener);

    Parcelable getState();

    void restoreState(Parcelable state);

    /**
     * The numbers of the cards currently on screen, in the same form passed to onCardsChanged.
     */
    int[] getVisibleCardNumbers();

    void reset();

    interface PromoCardSliderListener {

        void onCardsChanged(View promoCardSlider, int[] visibleCardNumbers);

        void onCardSelected(View promoCardSlider, int selectedCardNumber);
    }
}
