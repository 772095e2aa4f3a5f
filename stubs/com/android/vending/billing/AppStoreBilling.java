// Stand-in for the app store's billing service, which can't be had here. It takes no payment:
// every purchase is answered unpaid, with the store's "billing unavailable" response.
package com.android.vending.billing;

import android.content.Context;

public class AppStoreBilling {

    /** The store's response to a purchase that went through. */
    public static final int RESULT_OK = 0;
    /** The store's response when billing is unavailable. */
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    /** Asks the store to sell the item; answers the store's response code. */
    public int purchase(Context context, String item) {
        return RESULT_BILLING_UNAVAILABLE;
    }
}
