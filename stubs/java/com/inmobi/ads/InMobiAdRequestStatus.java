// Stand-in for the InMobi SDK's com.inmobi.ads.InMobiAdRequestStatus.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {

    public enum StatusCode {
        NO_FILL
    }

    public InMobiAdRequestStatus(StatusCode statusCode) {
    }

    /**
     * Fixed text, whatever status code was given.
     */
    public String getMessage() {
        return "no fill";
    }
}
