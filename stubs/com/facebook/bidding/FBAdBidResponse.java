// Stand-in for the Facebook bidding kit (not served): a bid reply.
package com.facebook.bidding;

/**
 * Price is always zero and payload empty; notifyWin and notifyLoss report nothing.
 */
public class FBAdBidResponse {
    private final boolean success;
    private final String placementId;

    FBAdBidResponse(boolean success, String placementId) {
        this.success = success;
        this.placementId = placementId;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getPrice() {
        return 0;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return "";
    }

    public void notifyWin() {
    }

    public void notifyLoss() {
    }
}
