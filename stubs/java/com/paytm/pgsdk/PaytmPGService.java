// Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmPGService: every payment ends unpaid unless a test says otherwise.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private static boolean succeedNext;

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * Same as the production service here, whereas the Paytm SDK points this one at its staging
     * server.
     */
    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    // For tests only: the next transaction reports success instead of failure.
    public static synchronized void testSucceedNext(boolean succeed) {
        succeedNext = succeed;
    }

    private static synchronized boolean takeSucceedNext() {
        boolean succeed = succeedNext;
        succeedNext = false;
        return succeed;
    }

    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
        this.order = order;
    }

    /**
     * No payment page is shown and both flags are ignored; success comes only after
     * testSucceedNext(true), which a single call uses up.
     */
    public synchronized void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParametersToPGServer, final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        if (order != null) {
            response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
        }
        final boolean succeed = takeSucceedNext();
        if (succeed) {
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPMSG", "Txn Successful.");
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Payment not made");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (succeed) {
                    callback.onTransactionSuccess(response);
                } else {
                    callback.onTransactionFailure(response.getString("RESPMSG"), response);
                }
            }
        });
    }
}
