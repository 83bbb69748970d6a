// Stand-in for the device's geocoding service under Robolectric (a Robolectric shadow of android.location.Geocoder,
// registered in robolectric.properties). It answers from the places a test gives it, as the system
// would from its map data: the nearest places to a point, or the places whose address contains a name.
package standin;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> places = new ArrayList<>();
    private static boolean failing;
    private static Object device;

    /** The places known to this test's device (each test starts a new application, with none). */
    private static List<Address> places() {
        if (device != RuntimeEnvironment.getApplication()) {
            device = RuntimeEnvironment.getApplication();
            places.clear();
            failing = false;
        }
        return places;
    }

    /** Adds a known place: its address line, locality parts and position. */
    public static void addPlace(String line, String province, String city, String district, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setLatitude(lat);
        address.setLongitude(lng);
        places().add(address);
    }

    /** Makes every lookup fail as a service without network does. */
    public static void setFailing(boolean fail) {
        places();
        failing = fail;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
        check();
        List<Address> found = new ArrayList<>(places());
        found.sort(Comparator.comparingDouble(a -> distance(a, lat, lng)));
        return new ArrayList<>(found.subList(0, Math.min(max, found.size())));
    }

    @Implementation
    protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
        try {
            listener.onGeocode(getFromLocation(lat, lng, max));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) throws IOException {
        check();
        List<Address> found = new ArrayList<>();
        for (Address place : places()) {
            if (found.size() < max && place.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
        try {
            listener.onGeocode(getFromLocationName(name, max));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    private static void check() throws IOException {
        places();
        if (failing) {
            throw new IOException("geocoder service unavailable");
        }
    }

    private static float distance(Address place, double lat, double lng) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lng, place.getLatitude(), place.getLongitude(), result);
        return result[0];
    }
}
