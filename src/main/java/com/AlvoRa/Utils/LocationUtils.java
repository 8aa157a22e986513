package com.AlvoRa.Utils;

public class LocationUtils {

    /**
     * Levels are ordered: coordinateToDegree appends minutes at level 1 or higher and seconds at
     * level 2.
     */
    static final int ACCURACY_DEGREES = 0;
    static final int ACCURACY_MINUTES = 1;
    static final int ACCURACY_SECONDS = 2;

    /**
     * Локация в градусах и минутах
     * @param latitude - широта в микроградусах
     * @param longitude - долгота в микроградусах
     * @return - строка формата 15°21' ЮШ, 23°47' ЗД
     */
    public static String locationToDegree(int latitude, int longitude ) {

        String result;

        String northPole = "С";
        // Zero counts as north and east.
        if (latitude < 0) {
            northPole = "Ю";
        }
        String eastPole = "В";
        if (longitude < 0) {
            eastPole = "З";
        }

        // the hemisphere letters carry the sign, so the numbers are shown unsigned
        result = coordinateToDegree(Math.abs(latitude), ACCURACY_MINUTES) + " " + northPole + "Ш" + ", " + coordinateToDegree(Math.abs(longitude), ACCURACY_MINUTES) + " " + eastPole + "Д";

        return result;
    }

    /**
     * Локация в градусах, минутах и секундах
     * @param coordinate - координата в микроградусах
     * @param accuracy - точность: на градусы, минуты, секунды
     * @return - строка формата 15°21'59"
     */
    public static String coordinateToDegree(int coordinate, int accuracy) {

        String degree, minute, second;

        // Parts are truncated, not rounded. 15366666 → 15.366666°, minutes 0.366666×60 = 21.99996
        // → 21, seconds 0.99996×60 ≈ 59.99 → 59, giving 15°21'59". A negative input keeps its sign
        // in both degrees and minutes: -1500000 → -1°-30'.
        double coordinate_double = (double) coordinate / 1000000;
        double coordinate_fraction = coordinate_double%1;

        double degree_double = coordinate_double;
        degree = String.valueOf((int)degree_double);

        double minute_double = coordinate_fraction*60;
        double minute_fraction = minute_double%1;

        minute = String.valueOf((int)minute_double);

        second = String.valueOf((int)(minute_fraction*60));

        String result = degree + "°";
        if (accuracy >= ACCURACY_MINUTES) {
            result += minute + "'";
        }
        if (accuracy >= ACCURACY_SECONDS) {
            result += second + "\"";
        }

        return result;

    }


}
