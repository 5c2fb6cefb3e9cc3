package com.veltato.bike.data.vehicle;

/** Distance shown to the rider; figures are kept in km. */
public enum DistanceUnit {
    METRIC("km", 1.0),
    IMPERIAL("mi", 1 / 1.609344);

    private final String symbol;
    private final double perKm;

    DistanceUnit(String symbol, double perKm) {
        this.symbol = symbol;
        this.perKm = perKm;
    }

    public String getSymbol() { return symbol; }

    public double fromMetric(double km) { return km * perKm; }

    /** Miles to km. */
    public static double fromImperialToMetric(double miles) { return miles / IMPERIAL.perKm; }
}
