// Stand-in for Google Play services' Geofence: keeps the transitions asked for, which
// GeofencingApi.transition() plays.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    final int transitionTypes;

    Geofence(int transitionTypes) {
        this.transitionTypes = transitionTypes;
    }

    public static final class Builder {
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long duration) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Only transition types are kept; the library throws if request id, region or expiration
         * is unset.
         */
        public Geofence build() {
            return new Geofence(transitionTypes);
        }
    }
}
