/*
 * Round-trips a SensorData through an Android Parcel under Robolectric and checks that the time
 * and two readings survive, including a negative temperature.
 */
package com.telbevex.admirego.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorDataTest {

    @Test
    public void parcelKeepsTheTimeAndTheReadings() {
        SensorData data = new SensorData();
        data.setTvoc(12);
        data.setBoardTemperature(-7);
        data.setTime(123456789L);

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; it must be rewound to 0 before CREATOR reads, or
        // reading would start past the data.
        parcel.setDataPosition(0);
        SensorData back = SensorData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(12, back.getTvoc());
        assertEquals(-7, back.getBoardTemperature());
        assertEquals(123456789L, back.getTime());
    }
}
