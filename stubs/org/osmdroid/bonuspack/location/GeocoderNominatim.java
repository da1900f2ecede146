/*
 * Stand-in for org.osmdroid.bonuspack.location.GeocoderNominatim (osmbonuspack), which is not served
 * and whose Nominatim server cannot be reached here. It answers from a small address table
 * (stubs/geocoder-addresses.csv; the system property "geocoder.addresses" names another file):
 * one line "street;number;city;latitude;longitude". A query matches a line when it contains its
 * street, number and city (case and punctuation ignored). Unknown addresses give an empty list,
 * as the real class does when Nominatim finds nothing. Only the members the app calls are here.
 */
package org.osmdroid.bonuspack.location;

import android.location.Address;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderNominatim {
    static final String TABLE_PROPERTY = "geocoder.addresses";
    static final String DEFAULT_TABLE = "stubs/geocoder-addresses.csv";

    private final String userAgent;
    private boolean polygon;

    public GeocoderNominatim(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setOptions(boolean providesPolygon) {
        polygon = providesPolygon;
    }

    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return getFromLocationName(locationName, maxResults, 0.0, 0.0, 0.0, 0.0, false);
    }

    public List<Address> getFromLocationName(String locationName, int maxResults,
            double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude, boolean bounded) throws IOException {
        if (locationName == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        String query = " " + normalize(locationName) + " ";
        List<Address> result = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty(TABLE_PROPERTY, DEFAULT_TABLE)), StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (f.length < 5 || line.startsWith("#") || result.size() >= maxResults) {
                continue;
            }
            if (query.contains(" " + normalize(f[0]) + " ") && query.contains(" " + normalize(f[1]) + " ")
                    && query.contains(" " + normalize(f[2]) + " ")) {
                double lat = Double.parseDouble(f[3].trim());
                double lon = Double.parseDouble(f[4].trim());
                if (bounded && (lat < lowerLeftLatitude || lat > upperRightLatitude
                        || lon < lowerLeftLongitude || lon > upperRightLongitude)) {
                    continue;
                }
                Address address = new Address(Locale.getDefault());
                address.setThoroughfare(f[0].trim());
                address.setSubThoroughfare(f[1].trim());
                address.setLocality(f[2].trim());
                address.setLatitude(lat);
                address.setLongitude(lon);
                result.add(address);
            }
        }
        return result;
    }

    private static String normalize(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
