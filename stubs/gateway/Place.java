/*
 * Part of the gateway stand-in (see Gateway): a place of its gazetteer places.csv, read from the
 * classpath, and the lookups the geocoding answers and the time zones of forecasts are made from.
 */
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

final class Place {
    private static List<Place> gazetteer;
    final String name, region, country, code, zone;
    final double lat, lon;

    private Place(String[] fields) {
        name = fields[0];
        region = fields[1];
        country = fields[2];
        code = fields[3];
        lat = Double.parseDouble(fields[4]);
        lon = Double.parseDouble(fields[5]);
        zone = fields[6];
    }

    static synchronized List<Place> all() {
        if (gazetteer == null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    Place.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
                List<Place> places = new ArrayList<>();
                for (String line; (line = reader.readLine()) != null; )
                    if (!line.isEmpty() && !line.startsWith("#"))
                        places.add(new Place(line.split(",")));
                gazetteer = places;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return gazetteer;
    }

    static Place named(String name) {
        return all().stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no place named " + name));
    }

    static Place nearest(double lat, double lon) {
        return all().stream().min(Comparator.comparingDouble(p -> p.distanceKm(lat, lon))).get();
    }

    /** "name[, region or country or code]...": the places whose name contains the first part. */
    static List<Place> search(String address) {
        String[] parts = fold(address).split(",");
        List<Place> found = new ArrayList<>();
        for (Place place : all()) {
            boolean match = !parts[0].trim().isEmpty() && fold(place.name).contains(parts[0].trim());
            for (int i = 1; i < parts.length && match; i++)
                match = fold(place.region + "|" + place.country + "|" + place.code).contains(parts[i].trim());
            if (match)
                found.add(place);
        }
        return found;
    }

    /** The gazetteer place's zone when one lies within 1000 km, otherwise the nautical zone of the longitude. */
    static ZoneId zoneAt(double lat, double lon) {
        Place place = nearest(lat, lon);
        if (place.distanceKm(lat, lon) < 1000)
            return ZoneId.of(place.zone);
        long hours = Math.round(lon / 15);
        return ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
    }

    double distanceKm(double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    /** One entry of a Google geocoding "results" array. */
    Object geocodeResult() {
        List<Object> components = Arrays.asList(
                component(name, name, "locality"),
                component(region, region, "administrative_area_level_1"),
                component(country, code, "country"));
        return Gateway.map("address_components", components,
                "formatted_address", String.join(", ", new LinkedHashSet<>(Arrays.asList(name, region, country))),
                "geometry", Gateway.map("location", Gateway.map("lat", lat, "lng", lon), "location_type", "APPROXIMATE"),
                "types", Arrays.asList("locality", "political"));
    }

    private static Object component(String longName, String shortName, String type) {
        return Gateway.map("long_name", longName, "short_name", shortName, "types", Arrays.asList(type, "political"));
    }

    private static String fold(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
