// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public final class AdRequest {

    private final int gender;
    private final Date birthday;
    private final Location location;

    /**
     * The gender, birthday and location are kept but never read, so every request gets the same
     * local ad.
     */
    private AdRequest(Builder builder) {
        this.gender = builder.gender;
        this.birthday = builder.birthday;
        this.location = builder.location;
    }

    public static final class Builder {
        private int gender;
        private Date birthday;
        private Location location;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
