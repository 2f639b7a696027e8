// Stand-in for the weather server the clock widget asks for the weather at its location (the real
// one is a network service no registry serves). It answers from observations placed on this
// machine: the file weather_observations.csv in the app's files directory, one station a line,
// "latitude,longitude,condition,temperature" with the temperature ending in C or F (e.g.
// "51.5,-0.1,rain,12.5C"). It answers with the station nearest the asked place, in both units,
// and night while the sun is not up there now; null when no observation is placed.
package com.syvavo.weather;

import android.content.Context;

import valrarix._syvavo.weather.WeatherData;
import valrarix.astronomy.SunCalculator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

public class WeatherServer {
    public static final String OBSERVATIONS = "weather_observations.csv";

    public static WeatherData getWeather(Context context, double latitude, double longitude) {
        File file = new File(context.getFilesDir(), OBSERVATIONS);
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.trim().split("\\s*,\\s*");
                if (fields.length != 4) {
                    continue;
                }
                double distance = distance(latitude, longitude, Double.parseDouble(fields[0]), Double.parseDouble(fields[1]));
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = fields;
                }
            }
        } catch (IOException e) {
            return null;
        }
        if (nearest == null) {
            return null;
        }
        String temperature = nearest[3].toUpperCase();
        double value = Double.parseDouble(temperature.substring(0, temperature.length() - 1));
        boolean fahrenheit = temperature.endsWith("F");
        WeatherData weather = new WeatherData();
        weather.condition = nearest[2];
        weather.temperatureCelsius = (int) Math.round(fahrenheit ? (value - 32.0) * 5.0 / 9.0 : value);
        weather.temperatureFahrenheit = (int) Math.round(fahrenheit ? value : value * 9.0 / 5.0 + 32.0);
        SunCalculator sun = new SunCalculator();
        sun.setLocation(Float.parseFloat(nearest[0]), Float.parseFloat(nearest[1]));
        Calendar now = Calendar.getInstance();
        sun.calculate(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), true);
        weather.isNight = sun.getSunState() != SunCalculator.SUN_DAY;
        return weather;
    }

    // Central angle between two places, in radians.
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double cos = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(Math.toRadians(lon2 - lon1));
        return Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
    }
}
