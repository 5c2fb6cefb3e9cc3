package com.veltato.bike.data.vehicle;

/** Speed shown to the rider; figures are kept in km/h. */
public enum SpeedUnit {
    METRIC("km/h", 1.0),
    IMPERIAL("mph", 1 / 1.609344);

    private final String symbol;
    private final double perKmH;

    SpeedUnit(String symbol, double perKmH) {
        this.symbol = symbol;
        this.perKmH = perKmH;
    }

    public String getSymbol() { return symbol; }

    public double fromMetric(double kmH) { return kmH * perKmH; }
}
