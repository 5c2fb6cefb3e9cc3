package com.veltato.bike.data.vehicle;

/** Fuel consumption shown to the rider; figures are kept in km/l. */
public enum FuelConsumptionUnit {
    METRIC("km/l", 1.0),
    // Miles per imperial (4.54609 l) and per US (3.785411784 l) gallon.
    IMPERIAL("mpg", 4.54609 / 1.609344),
    IMPERIAL_US("mpg US", 3.785411784 / 1.609344);

    private final String symbol;
    private final double perKmL;

    FuelConsumptionUnit(String symbol, double perKmL) {
        this.symbol = symbol;
        this.perKmL = perKmL;
    }

    public String getSymbol() { return symbol; }

    public double fromMetric(double kmL) { return kmL * perKmL; }
}
