package com.veltato.bike.data.vehicle;

/** Temperature shown to the rider; figures are kept in °C. */
public enum TemperatureUnit {
    CELSIUS("°C"),
    FAHRENHEIT("°F");

    private final String symbol;

    TemperatureUnit(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() { return symbol; }

    public double fromCelsius(double celsius) { return this == CELSIUS ? celsius : celsius * 9 / 5 + 32; }
}
