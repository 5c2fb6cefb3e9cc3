package com.veltato.bike.data.vehicle;

/**
 * Java half of {@link BaseVehicleData}. These figures are reached both as Kotlin properties and as
 * getX()/setX() calls (also from the Java VehicleDataMP3), which only Java accessors allow.
 */
public abstract class VehicleDataState {

    /** Battery figures read 0 for this long after the first sample, while the engine starts. */
    public static final double DEBOUNCE_TIME_SEC = 3.0;

    /** Raw speed as decoded by the subclass, in km/h. */
    protected double speedometer;
    /** Seconds since the data object's first sample. */
    protected double mTripTimeSec;
    /** Seconds since the previous sample, 0 on the first. */
    protected double mUpdateDeltaTimeSec;
    /** Distance recorded by the app before this trip, from the "totalAppDistanceKm" start value. */
    protected double TripDistanceTotalAppStartKm;

    private double speedometerKmH;
    private double speedometerKmHFiltered;
    private double tripDistanceKm;
    private double avgSpeedKmH;
    private boolean metricMeasure = true;
    private boolean celsiusTemp = true;

    public double getSpeedometerKmH() { return speedometerKmH; }

    public void setSpeedometerKmH(double value) { speedometerKmH = value; }

    public double getSpeedometerKmHFiltered() { return speedometerKmHFiltered; }

    public void setSpeedometerKmHFiltered(double value) { speedometerKmHFiltered = value; }

    public double getTripDistanceKm() { return tripDistanceKm; }

    public void setTripDistanceKm(double value) { tripDistanceKm = value; }

    public double getAvgSpeedKmH() { return avgSpeedKmH; }

    public void setAvgSpeedKmH(double value) { avgSpeedKmH = value; }

    public double getTripDistanceTotalAppStartKm() { return TripDistanceTotalAppStartKm; }

    // metricMeasure and isMetricMeasure are two spellings of one flag.
    public boolean isMetricMeasure() { return metricMeasure; }

    public boolean getMetricMeasure() { return metricMeasure; }

    public void setMetricMeasure(boolean value) { metricMeasure = value; }

    public boolean isCelsiusTemp() { return celsiusTemp; }

    public void setCelsiusTemp(boolean value) { celsiusTemp = value; }

    public boolean isInDebounceTime() { return mTripTimeSec < DEBOUNCE_TIME_SEC; }
}
