/*
 * Part of the gateway stand-in (see Gateway): forecasts in the Dark Sky JSON form (°F, mph, inches
 * per hour, hPa), computed from latitude, longitude and time. Temperature has latitude, seasonal,
 * diurnal and weather terms; slow waves of a few days drive pressure, cloud and rain; sunrise,
 * sunset, sun height (day or night, UV) and moon phase come from astronomical formulas; icon and
 * summary are derived from those values.
 */
package gateway;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Forecast {

    /** Forecast request lat,lon: now, the next 48 hours and 8 days from today. */
    static Map<String, Object> forecast(double lat, double lon, long now) {
        ZoneId zone = Place.zoneAt(lat, lon);
        ZonedDateTime local = Instant.ofEpochSecond(now).atZone(zone);
        return reply(lat, lon, zone, now, local.truncatedTo(ChronoUnit.HOURS).toEpochSecond(), 48, local.toLocalDate(), 8);
    }

    /** Time machine request lat,lon,time: that moment, the hours and the day of its local date. */
    static Map<String, Object> timeMachine(double lat, double lon, long time) {
        ZoneId zone = Place.zoneAt(lat, lon);
        LocalDate date = Instant.ofEpochSecond(time).atZone(zone).toLocalDate();
        long start = date.atStartOfDay(zone).toEpochSecond();
        int hours = (int) ((date.plusDays(1).atStartOfDay(zone).toEpochSecond() - start) / 3600);
        return reply(lat, lon, zone, time, start, hours, date, 1);
    }

    private static Map<String, Object> reply(double lat, double lon, ZoneId zone, long time, long firstHour, int hours, LocalDate firstDay, int days) {
        List<Map<String, Object>> hourly = new ArrayList<>();
        for (int i = 0; i < hours; i++)
            hourly.add(new Sample(lat, lon, firstHour + 3600L * i).json());
        List<Map<String, Object>> daily = new ArrayList<>();
        for (int i = 0; i < days; i++)
            daily.add(day(lat, lon, firstDay.plusDays(i), zone));
        // The reply has no minutely, alerts or flags blocks, which a Dark Sky reply can carry.
        return Gateway.map("latitude", lat, "longitude", lon, "timezone", zone.getId(),
                "currently", new Sample(lat, lon, time).json(), "hourly", block(hourly), "daily", block(daily),
                "offset", zone.getRules().getOffset(Instant.ofEpochSecond(time)).getTotalSeconds() / 3600.0);
    }

    /** A data block: the most frequent summary and icon of its points, and the points. */
    private static Map<String, Object> block(List<Map<String, Object>> data) {
        // The block's summary and icon are copied from the first point that has the most frequent
        // icon, whereas Dark Sky writes its own sentence for the whole block.
        Map<String, Object> first = data.stream().collect(Collectors.groupingBy(p -> p.get("icon"), LinkedHashMap::new, Collectors.toList()))
                .values().stream().max(Comparator.comparingInt(List::size)).get().get(0);
        return Gateway.map("summary", first.get("summary"), "icon", first.get("icon"), "data", data);
    }

    private static Map<String, Object> day(double lat, double lon, LocalDate date, ZoneId zone) {
        long start = date.atStartOfDay(zone).toEpochSecond(), end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        List<Sample> hours = new ArrayList<>();
        for (long t = start; t < end; t += 3600)
            hours.add(new Sample(lat, lon, t));
        Sample high = max(hours, s -> s.tempF), low = max(hours, s -> -s.tempF), wet = max(hours, s -> s.prob);
        Sample warm = max(hours, s -> s.appF), cool = max(hours, s -> -s.appF), sunny = max(hours, s -> (double) s.uv);
        Sample mean = new Sample();
        mean.cloud = mean(hours, s -> s.cloud);
        mean.humidity = mean(hours, s -> s.humidity);
        mean.wind = mean(hours, s -> s.wind);
        mean.intensity = mean(hours, s -> s.intensity);
        mean.prob = wet.prob;
        mean.type = wet.type;
        mean.day = true;
        mean.classify();
        int wetHour = Instant.ofEpochSecond(wet.time).atZone(zone).getHour();
        String when = wet.type == null || wet.prob < 0.4 ? " throughout the day."
                : wetHour < 6 ? " overnight." : wetHour < 12 ? " in the morning." : wetHour < 18 ? " in the afternoon." : " in the evening.";
        double phi = Math.toRadians(lat), decl = declination(date.getDayOfYear());
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        // When the sun stays up all day, cosH falls below -1 and the clamp gives a 12-hour half
        // day. When it stays down, cosH rises above 1 and both times land at noon. Dark Sky leaves
        // sunriseTime and sunsetTime out in both cases.
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        double noon = 12 - lon / 15 - equationOfTime(date.getDayOfYear());
        long midnightUtc = date.toEpochDay() * 86400;
        double moon = ((start + 43200) / 86400.0 + 2440587.5 - 2451550.1) / 29.530588853;
        // The daily point has no temperatureHigh, temperatureLow or precipIntensityMaxTime fields,
        // which Dark Sky daily points can carry.
        Map<String, Object> json = Gateway.map("time", start,
                "summary", mean.summary.charAt(0) + mean.summary.substring(1).toLowerCase(java.util.Locale.ROOT) + when, "icon", mean.icon,
                "sunriseTime", midnightUtc + Math.round((noon - halfDay) * 3600),
                "sunsetTime", midnightUtc + Math.round((noon + halfDay) * 3600),
                "moonPhase", round(moon - Math.floor(moon), 2),
                "precipIntensity", round(mean.intensity, 4), "precipIntensityMax", round(max(hours, s -> s.intensity).intensity, 4),
                "precipProbability", round(wet.prob, 2));
        if (wet.type != null)
            json.put("precipType", wet.type);
        json.putAll(Gateway.map("temperatureMax", round(high.tempF, 2), "temperatureMaxTime", high.time,
                "temperatureMin", round(low.tempF, 2), "temperatureMinTime", low.time,
                "apparentTemperatureMax", round(warm.appF, 2), "apparentTemperatureMaxTime", warm.time,
                "apparentTemperatureMin", round(cool.appF, 2), "apparentTemperatureMinTime", cool.time,
                "dewPoint", round(mean(hours, s -> s.dewF), 2), "humidity", round(mean.humidity, 2),
                "pressure", round(mean(hours, s -> s.pressure), 1), "windSpeed", round(mean.wind, 2),
                "windBearing", hours.get(hours.size() / 2).bearing, "cloudCover", round(mean.cloud, 2),
                "uvIndex", sunny.uv, "uvIndexTime", sunny.time, "ozone", round(mean(hours, s -> s.ozone), 1)));
        return json;
    }

    /** The weather at one place and moment. */
    private static final class Sample {
        long time;
        double tempF, appF, dewF, humidity, pressure, wind, cloud, prob, intensity, ozone;
        int bearing, uv;
        boolean day;
        String type, icon, summary;

        Sample() {
        }

        Sample(double lat, double lon, long t) {
            time = t;
            double days = t / 86400.0, latitude = Math.abs(lat);
            double doy = LocalDate.ofEpochDay(Math.floorDiv(t, 86400)).getDayOfYear() + Math.floorMod(t, 86400) / 86400.0;
            // Slow waves of a few days, shifted with the place so that neighbours share their weather.
            double w1 = Math.sin(2 * Math.PI * days / 4.3 + lat * 0.07 + lon * 0.05);
            double w2 = Math.sin(2 * Math.PI * days / 2.9 + 1.3 + lat * 0.04 - lon * 0.06);
            double w3 = Math.sin(2 * Math.PI * days / 7.1 + 2.1 + lon * 0.02);
            pressure = 1013 + 11 * w1 + 4 * w3;
            cloud = clamp(0.45 - 0.35 * w1 + 0.3 * w2);
            prob = clamp(2.2 * (cloud - 0.6));
            intensity = prob > 0.15 ? 0.15 * prob * prob : 0;
            double solarHour = Math.floorMod(t, 86400) / 3600.0 + lon / 15 + equationOfTime(doy);
            double phi = Math.toRadians(lat), decl = declination(doy);
            double sunHeight = Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
            day = sunHeight > Math.sin(Math.toRadians(-0.833));
            double season = Math.cos(2 * Math.PI * (doy - (lat >= 0 ? 200 : 17)) / 365.25);
            double celsius = 29 - 0.33 * latitude - 0.01 * Math.pow(Math.max(0, latitude - 55), 2) + 0.14 * latitude * season
                    + (5 - 3 * cloud) * Math.cos(2 * Math.PI * (solarHour - 15) / 24) + 2.5 * w3 - 1.5 * w2;
            type = intensity <= 0 ? null : celsius <= 0 ? "snow" : celsius <= 2 ? "sleet" : "rain";
            humidity = Math.max(0.1, clamp(0.4 + 0.45 * cloud + 0.1 * prob - 0.01 * Math.max(0, celsius - 25)));
            double gamma = Math.log(humidity) + 17.62 * celsius / (243.12 + celsius);
            dewF = fahrenheit(243.12 * gamma / (17.62 - gamma));
            wind = (3 + 6 * (1 + w2) + 4 * Math.abs(w1)) * (1 + latitude / 90);
            bearing = (int) Math.floorMod(Math.round(250 + 90 * w3 + 60 * w2), 360L);
            uv = (int) Math.round(Math.max(0, sunHeight) * 12 * (1 - 0.75 * cloud));
            ozone = 300 + 25 * Math.sin(2 * Math.PI * doy / 365.25 + lat * 0.05);
            tempF = fahrenheit(celsius);
            double v = Math.pow(wind, 0.16);
            appF = tempF <= 50 && wind > 3 ? 35.74 + 0.6215 * tempF - 35.75 * v + 0.4275 * tempF * v
                    : tempF >= 80 ? 0.5 * (tempF + 61 + (tempF - 68) * 1.2 + humidity * 100 * 0.094) : tempF;
            classify();
        }

        void classify() {
            String part = day ? "-day" : "-night";
            if (type != null && prob >= 0.4) {
                icon = type;
                summary = (intensity < 0.02 ? "Light " : intensity > 0.1 ? "Heavy " : "") + (type.equals("rain") ? "Rain" : type.equals("snow") ? "Snow" : "Sleet");
            } else if (cloud > 0.85 && prob < 0.2 && wind < 6) {
                icon = "fog";
                summary = "Foggy";
            } else if (wind >= 25) {
                icon = "wind";
                summary = "Windy";
            } else {
                icon = cloud >= 0.8 ? "cloudy" : cloud >= 0.3 ? "partly-cloudy" + part : "clear" + part;
                summary = cloud >= 0.8 ? "Overcast" : cloud >= 0.6 ? "Mostly Cloudy" : cloud >= 0.3 ? "Partly Cloudy" : "Clear";
            }
        }

        Map<String, Object> json() {
            Map<String, Object> json = Gateway.map("time", time, "summary", summary, "icon", icon,
                    "precipIntensity", round(intensity, 4), "precipProbability", round(prob, 2));
            if (type != null)
                json.put("precipType", type);
            // Points here have no windGust or visibility fields, which Dark Sky points can carry.
            json.putAll(Gateway.map("temperature", round(tempF, 2), "apparentTemperature", round(appF, 2),
                    "dewPoint", round(dewF, 2), "humidity", round(humidity, 2), "pressure", round(pressure, 1),
                    "windSpeed", round(wind, 2), "windBearing", bearing, "cloudCover", round(cloud, 2),
                    "uvIndex", uv, "ozone", round(ozone, 1)));
            return json;
        }
    }

    private static double declination(double dayOfYear) {
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365);
    }

    /** Apparent minus mean solar time, in hours. */
    private static double equationOfTime(double dayOfYear) {
        double b = 2 * Math.PI * (dayOfYear - 81) / 364;
        return (9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b)) / 60;
    }

    private static Sample max(List<Sample> samples, Function<Sample, Double> key) {
        return samples.stream().max(Comparator.comparing(key)).get();
    }

    private static double mean(List<Sample> samples, Function<Sample, Double> key) {
        return samples.stream().mapToDouble(key::apply).average().orElse(0);
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(1, value));
    }

    private static double fahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    private static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }
}
