/*
 * Base for express-format adapters: it refuses any vendor config that is not an
 * AcbExpressVendorConfig before the parent's own validation runs.
 */
package com.bravoria.adadapter;

import android.content.Context;

import com.tormerio.base.util.Logger;
import com.tormerio.base.util.AdResult;

public abstract class AcbExpressAdapter extends AdAdapter {

    protected AcbExpressAdapter(Context adContext, AdConfig config) {
        super(adContext, config);
    }

    @Override
    public void validateConfig() {
        if(!(vendorConfig instanceof AcbExpressVendorConfig)){
            Logger.error(getClass().getName(), "vendorConfig should be instance of AcbExpressVendorConfig, but not");
            // Reports failure with code 6 instead of running the parent validation.
            onLoadFailed(new AdResult(6, "vendorConfig should be instance of AcbExpressVendorConfig"));
        }else {
            super.validateConfig();
        }
    }
}
