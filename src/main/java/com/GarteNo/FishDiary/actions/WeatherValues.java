/*
 * Converts a weather service JSON reply into diary column values and applies them to an entry
 * model. buildFromWeather reads temperature, pressure and humidity from the main object, cloud
 * cover from clouds and wind from wind. It converts each to the chosen units and stores every
 * value as a string. applyWeatherUpdate copies whichever of those keys are present onto the model
 * and returns the values they replaced, so a caller can undo the update.
 */
package com.GarteNo.FishDiary.actions;

import android.content.ContentValues;
import android.content.Context;

import okhttp3.Response;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.FishingEntryModel;
import com.GarteNo.FishDiary.data.provider.DiaryContract;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.StringReader;

public final class WeatherValues
{
	/**
	 * Returns an empty set when the response is not successful. Each field is put only if its key
	 * is present. Any exception ends parsing but keeps the values already put, for example a
	 * missing clouds or wind object making the next has call fail.
	 */
	public static ContentValues buildFromWeather(Context ctx, Response response, String tempType, String pressType)
    {
        float temp;
		String[] directions;
		float pressure;
		ContentValues values = new ContentValues();

        if(response.isSuccessful()) {
            try {
            	String content;
            	JsonParser parser;
            	JsonObject json;
            	JsonObject main;
            	JsonObject clouds;
            	JsonObject wind;

                parser = new JsonParser();
                // The response body can be read as a string only once, so the text is kept in
                // content.
                content = response.body().string();

                json = parser.parse(new StringReader(content)).getAsJsonObject();
                main = json.getAsJsonObject("main");

                if(main.has("temp")) {
                    // Kelvin to Celsius, then Fahrenheit if required
                    temp = main.get("temp").getAsFloat() - 273.15f;
                    
                    // Example: 293.15 gives 20.0 Celsius, and with tempType F that becomes
                    // 20*9/5+32 = 68.0. Any tempType other than F keeps Celsius.
                    if(tempType.equals("F")) {
						temp = (temp * 9) / 5 + 32;
                    }

                    values.put(DiaryContract.RecordTable.RecordColumn.TEMPERATURE.columnName, String.valueOf(temp));
                }

                // Convert pressure from Mb if required
                if(main.has("pressure")) {
                	pressure = main.get("pressure").getAsFloat();

                    // Any pressType other than mmHg or inHg keeps millibars. Example: 1013 becomes
                    // about 759.8 mmHg or about 29.91 inHg.
                    if(pressType.equals("mmHg")) {
                        pressure *= 0.7500616f;
                    }

                    if(pressType.equals("inHg")) {
                        pressure *= 0.029529983f;
                    }

                    values.put(DiaryContract.RecordTable.RecordColumn.PRESSURE.columnName, String.valueOf(pressure));
                }

                // Humidity is sent as a percent (always)
                if(main.has("humidity"))
                {
                	int humidity;
                	humidity = main.get("humidity").getAsInt();
                    values.put(DiaryContract.RecordTable.RecordColumn.HUMIDITY.columnName, String.valueOf(humidity));
                }

                // Cloudiness is sent as a percent (always)
                clouds = json.getAsJsonObject("clouds");
                
                if(clouds.has("all"))
                {
                	int cloudCover = clouds.get("all").getAsInt();
                	// Scales the percentage to a step from 0 to 12 using integer division: 75
                	// gives 9, 100 gives 12 and 8 gives 0.
                	cloudCover = (cloudCover * 12) / 100;
                    values.put(DiaryContract.RecordTable.RecordColumn.CLOUDINESS.columnName, String.valueOf(cloudCover));
                }

                // Wind direction is sent in degrees
                wind = json.getAsJsonObject("wind");
                
                if(wind.has("deg"))
                {
                	float degrees;
                	degrees = wind.get("deg").getAsFloat();
                	// The array is indexed from 0 to 16, so it needs at least 17 entries. A
                	// shorter one throws inside the try, and the wind speed is then lost as well.
                	directions = ctx.getResources().getStringArray(R.array.directionUnit);
    				
    				// Sixteen sectors of 22.5 degrees, centred on multiples of 22.5, map to
    				// indices 1 to 16, with the first wrapping around north. For example, 200
    				// falls between 191.25 and 213.75 and gives 10. Index 0 is reached only when
    				// no comparison holds, as with NaN.
    				if((degrees < 11.25) || (degrees >= 348.75)) {
    					degrees = 1;
    				} else if((degrees >= 11.25 && degrees < 33.75)) {
    					degrees = 2;
    				} else if((degrees >= 33.75 && degrees < 56.25)) {
    					degrees = 3;
    				} else if((degrees >= 56.25 && degrees < 78.75)) {
    					degrees = 4;
    				} else if((degrees >= 78.75 && degrees < 101.25)) {
    					degrees = 5;
    				} else if((degrees >= 101.25 && degrees < 123.75)) {
    					degrees = 6;
    				} else if((degrees >= 123.75 && degrees < 146.25)) {
    					degrees = 7;
    				} else if((degrees >= 146.25 && degrees < 168.75)) {
    					degrees = 8;
    				} else if((degrees >= 168.75 && degrees < 191.25)) {
    					degrees = 9;
    				} else if((degrees >= 191.25 && degrees < 213.75)) {
    					degrees = 10;
    				} else if((degrees >= 213.75 && degrees < 236.25)) {
    					degrees = 11;
    				} else if((degrees >= 236.25 && degrees < 258.75)) {
    					degrees = 12;
    				} else if((degrees >= 258.75 && degrees < 281.25)) {
    					degrees = 13;
    				} else if((degrees >= 281.25 && degrees < 303.75)) {
    					degrees = 14;
    				} else if((degrees >= 303.75 && degrees < 326.25)) {
    					degrees = 15;
    				} else if((degrees >= 326.25 && degrees < 348.75)) {
    					degrees = 16;
    				} else {
    					degrees = 0;
    				}
    				
                    values.put(DiaryContract.RecordTable.RecordColumn.WIND_DIRECTION.columnName, directions[(int)degrees]);
                }

                if(wind.has("speed"))
                {
                	float windSpeed;
                	windSpeed = wind.get("speed").getAsFloat();
                    // Wind speed is stored as received, with no unit conversion.
                    values.put(DiaryContract.RecordTable.RecordColumn.WIND_STRENGTH.columnName, String.valueOf(windSpeed));
                }
            }
            catch (Exception e) {
                // Fail silently
            }
        }
        
        return values;
    }
	
	/**
	 * For each weather column present in values, saves the model's current value under the same
	 * key and then sets the model's field from values. Absent columns are left alone, so empty
	 * input changes nothing and returns an empty set.
	 */
	public static ContentValues applyWeatherUpdate(ContentValues values, FishingEntryModel mdl)
	{
		ContentValues oldData = new ContentValues();
		
		// Keep the old value and apply the new one
		if(values.containsKey(DiaryContract.RecordTable.RecordColumn.TEMPERATURE.columnName))
		{
			oldData.put(DiaryContract.RecordTable.RecordColumn.TEMPERATURE.columnName, mdl.temperature.getValue());
			mdl.temperature.setValue(values.getAsString(DiaryContract.RecordTable.RecordColumn.TEMPERATURE.columnName));
		}

		if(values.containsKey(DiaryContract.RecordTable.RecordColumn.PRESSURE.columnName))
		{
			oldData.put(DiaryContract.RecordTable.RecordColumn.PRESSURE.columnName, mdl.pressure.getValue());
			mdl.pressure.setValue(values.getAsString(DiaryContract.RecordTable.RecordColumn.PRESSURE.columnName));
		}
		
		if(values.containsKey(DiaryContract.RecordTable.RecordColumn.HUMIDITY.columnName))
		{
			oldData.put(DiaryContract.RecordTable.RecordColumn.HUMIDITY.columnName, mdl.humidity.getValue());
			mdl.humidity.setValue(values.getAsString(DiaryContract.RecordTable.RecordColumn.HUMIDITY.columnName));
		}
		
		if(values.containsKey(DiaryContract.RecordTable.RecordColumn.CLOUDINESS.columnName))
		{
			oldData.put(DiaryContract.RecordTable.RecordColumn.CLOUDINESS.columnName, mdl.cloudiness.getValue());
			mdl.cloudiness.setValue(values.getAsString(DiaryContract.RecordTable.RecordColumn.CLOUDINESS.columnName));
		}
		
		if(values.containsKey(DiaryContract.RecordTable.RecordColumn.WIND_DIRECTION.columnName))
		{
			oldData.put(DiaryContract.RecordTable.RecordColumn.WIND_DIRECTION.columnName, mdl.windDirection.getValue());
			mdl.windDirection.setValue(values.getAsString(DiaryContract.RecordTable.RecordColumn.WIND_DIRECTION.columnName));
		}
		
		if(values.containsKey(DiaryContract.RecordTable.RecordColumn.WIND_STRENGTH.columnName))
		{
			oldData.put(DiaryContract.RecordTable.RecordColumn.WIND_STRENGTH.columnName, mdl.windStrength.getValue());
			mdl.windStrength.setValue(values.getAsString(DiaryContract.RecordTable.RecordColumn.WIND_STRENGTH.columnName));
		}
		
		return oldData;
	}
}
