package weather;

/**
 * One weather reading for a place: the current temperature and the day's low and high, in whole
 * degrees Fahrenheit.
 */
public class WeatherData {
    public int temp;
    public int tempMin;
    public int tempMax;
}
