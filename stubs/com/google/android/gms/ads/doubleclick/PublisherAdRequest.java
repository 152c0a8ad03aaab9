// Stand-in for the Google Mobile Ads SDK: a request that only keeps its targeting.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.Date;

public class PublisherAdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Date birthday;
    private final int gender;
    private final Location location;

    private PublisherAdRequest(Builder builder) {
        birthday = builder.birthday;
        gender = builder.gender;
        location = builder.location;
    }

    public static class Builder {

        private Date birthday;
        private int gender = -1;
        private Location location;

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
