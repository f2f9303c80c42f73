package com.cyleto.mobile.weather.radar.widget.models.weather;

/**
 * A forecast reply in the forecast JSON form, plus the two fields the app adds before caching it.
 */
public class WeatherEntity {
    private String latitude;
    /**
     * Latitude and longitude are Strings here, unlike the doubles of Location.
     */
    private String longitude;
    /**
     * IANA time-zone id.
     */
    private String timezone;
    /**
     * Hours from UTC.
     */
    private String offset;
    private Currently currently;
    private DataBlock<DataHour> hourly;
    private DataBlock<DataDay> daily;
    /**
     * Milliseconds; when the app fetched this forecast.
     */
    private long updatedTime;
    /**
     * Like updatedTime, this is set by the app and is null until setAddressFormatted is called.
     */
    private String addressFormatted;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public DataBlock<DataHour> getHourly() {
        return hourly;
    }

    public DataBlock<DataDay> getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Milliseconds, unlike the seconds of DataPoint.getTime; mixing the two is off by a factor of
     * 1000.
     */
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
