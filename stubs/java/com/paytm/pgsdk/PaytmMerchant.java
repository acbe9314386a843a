// Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmMerchant.
package com.paytm.pgsdk;

public class PaytmMerchant {

    /**
     * The checksum URLs are ignored, so no checksum is made or checked.
     */
    public PaytmMerchant(String checksumGenerationURL, String checksumValidationURL) {
    }
}
