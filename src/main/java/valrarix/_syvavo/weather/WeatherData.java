/*
 * Plain mutable holder with public fields and no checks. Callers fill in both temperature units
 * themselves.
 */
package valrarix._syvavo.weather;

/**
 * The current weather: a condition word ("sunny", "rain", "snow", "icy", "storm", ...), whether it
 * is night there, and the temperature in whole degrees in both units.
 */
public class WeatherData
{
	public String condition;
	public boolean isNight;
	public int temperatureCelsius;
	public int temperatureFahrenheit;
}
