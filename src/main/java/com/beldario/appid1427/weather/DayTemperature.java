/*
 * Holds one day's maximum and minimum as whole Celsius degrees parsed from strings, and converts
 * each to Fahrenheit on request; toString joins them as "max,min".
 */
package com.beldario.appid1427.weather;

public class DayTemperature {
    int minTemp;
    int maxTemp;

    /**
     * Arguments come max first, then min. A null, empty or non-numeric string leaves that field at
     * 0.
     */
    public DayTemperature(String maxTemp, String minTemp) {
        if (maxTemp != null && !maxTemp.equals(""))
            try {
                this.maxTemp = Integer.valueOf(maxTemp);
            } catch (Exception e) {
                this.maxTemp = 0;
            }

        if (minTemp != null && !minTemp.equals(""))
            try {
                this.minTemp = Integer.valueOf(minTemp);
            } catch (Exception e) {
                this.minTemp = 0;
            }
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public int getMaxTempFahrenheit() {
        // F = C × 1.8 + 32, truncated toward zero by the cast: 21 gives 69.8, shown as 69, and -5
        // gives 23.
        return (int) (maxTemp * 1.8 + 32);
    }

    public int getMinTemp() {
        return minTemp;
    }

    public int getMinTempFahrenheit() {
        return (int) (minTemp * 1.8 + 32);
    }

    @Override
    public String toString() {
        return maxTemp + "," + minTemp;
    }
}
