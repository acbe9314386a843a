// Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmClientCertificate.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
