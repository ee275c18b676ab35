package com.lanmebex.android.model;

/**
 * The device's position as sent with sign-up, login, location updates and posts. LocManager fills
 * it from the last known fix; without one every field stays 0.
 */
public class ClientLocation {
    public double Latitude;
    public double Longitude;
    public double Elevation;
    public double HorizontalAccuracy;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ClientLocation that = (ClientLocation) o;
        return Double.compare(that.Latitude, Latitude) == 0
                && Double.compare(that.Longitude, Longitude) == 0
                && Double.compare(that.Elevation, Elevation) == 0
                && Double.compare(that.HorizontalAccuracy, HorizontalAccuracy) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.valueOf(Latitude).hashCode();
        result = 31 * result + Double.valueOf(Longitude).hashCode();
        result = 31 * result + Double.valueOf(Elevation).hashCode();
        result = 31 * result + Double.valueOf(HorizontalAccuracy).hashCode();
        return result;
    }
}
