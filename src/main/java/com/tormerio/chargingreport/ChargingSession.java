/*
 * Mutable record of the current charge: its start time, start level and first-full time.
 * createReport copies these into a ChargingReport, and reset zeroes them.
 */
package com.tormerio.chargingreport;

public final class ChargingSession {

    public long startTime;
    public int startLevel;
    public long fullChargeTime;

    /**
     * Each call makes a new report, so repeated calls with later times report longer charges from
     * the same start.
     */
    public ChargingReport createReport(long currentTime, int currentLevel) {
        new StringBuilder().append("create charging report : ")
                .append(startTime).append(" , ").append(currentTime).append(" , ")
                .append(startLevel).append(" , ").append(currentLevel);

        return new ChargingReport(startTime, startLevel, currentTime, currentLevel, fullChargeTime);
    }

    public void reset() {
        startTime = 0;
        startLevel = 0;
        fullChargeTime = 0;
    }

    @Override
    public String toString() {
        // Elapsed time since startTime; after reset, startTime is 0 and this equals the current
        // epoch time.
        long currentTime = System.currentTimeMillis();
        long chargingTime = currentTime - startTime;

        StringBuilder sb = new StringBuilder();
        sb.append("chargingTime = ").append(chargingTime);

        return sb.toString();
    }

}
