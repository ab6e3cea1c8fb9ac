package com.tormerio.adcaffe.banner.connection;

import android.location.Location;

import com.tormerio.adcaffe.banner.BannerAdData;
import com.tormerio.adcaffe.common.Connection;
import com.tormerio.commons.utils.HSError;

import java.util.List;

/**
 * Setters forward to the BannerFetchCoreConnection, and results are relayed to the listener.
 */
public class BannerFetchConnection extends Connection {
    /**
     * The interface Listener.
     */
    public interface Listener {
        /**
         * On connection success.
         *
         * @param conn        the conn
         * @param bannerAdData the banner ad data
         */
        void onConnectionSuccess(BannerFetchConnection conn, BannerAdData bannerAdData);

        /**
         * On connection failed.
         *
         * @param conn  the conn
         * @param error the error
         */
        void onConnectionFailed(BannerFetchConnection conn, HSError error);
    }

    private Listener listener;


    /**
     * Instantiates a new Banner fetch connection.
     */
    public BannerFetchConnection() {
        // Each setter casts coreConn, which works only because this constructor always passes a
        // BannerFetchCoreConnection.
        super(new BannerFetchCoreConnection());
    }

    /**
     * Sets placement id.
     *
     * @param placementID the placement id
     */
    public void setPlacementID(String placementID) {
        ((BannerFetchCoreConnection) coreConn).setPlacementID(placementID);
    }

    /**
     * Sets location.
     *
     * @param location the location
     */
    public void setLocation(Location location) {
        ((BannerFetchCoreConnection) coreConn).setLocation(location);
    }

    /**
     * Sets bids floors.
     *
     * @param bidsFloors the bids floors
     */
    public void setBidFloors(List<Double> bidsFloors) {
        ((BannerFetchCoreConnection) coreConn).setBidFloors(bidsFloors);
    }

    /**
     * Sets listener.
     *
     * @param mListener the listener
     */
    public void setListener(Listener mListener) {
        // The listener may be null, and results are then dropped without a callback.
        this.listener = mListener;
    }

    @Override
    protected void imCoreDidSuccess() {
        // The base class handles the result first, before the listener is told.
        super.imCoreDidSuccess();
        if (listener != null) {
            // Ad data is read from the core connection only on success.
            listener.onConnectionSuccess(this, ((BannerFetchCoreConnection)coreConn).getBannerAdData());
        }
    }

    @Override
    protected void imCoreDidFailed(HSError error) {
        super.imCoreDidFailed(error);
        if (listener != null) {
            listener.onConnectionFailed(this, error);
        }
    }
}
