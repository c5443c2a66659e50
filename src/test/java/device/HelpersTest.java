/*
 * Small Robolectric checks of four helpers: the battery snapshot and its summary, the formatting
 * of accelerometer values, an int saved and read back through PublishHelper, and an XorCodec round
 * trip.
 */
package device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.appsflyer.publish.PublishHelper;

import codec.XorCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryRecorderKeepsPlugStateAndLevelSnapshots() {
        // The sticky broadcast is sent before the recorder is created so the recorder can read
        // plug state 2 and level 40 of 100 from it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 40).putExtra("scale", 100).putExtra("plugged", 2));
        BatteryRecorder recorder = BatteryRecorder.getInstance(app);
        assertEquals("20040", recorder.getSnapshot());
        recorder.record();
        recorder.record();
        // Each record call appends one snapshot; the summary joins them with commas, so two calls
        // give two copies.
        assertEquals("20040,20040", recorder.getSummary());
    }

    @Test
    public void sensorRecorderGivesTheLastAccelerometerValues() {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{1.24f, -4.56f, 9.81f}).setTimestamp(1).build();
        SensorRecorder recorder = SensorRecorder.getInstance(app);
        recorder.onSensorChanged(event);
        // Values are rounded to one decimal place: 1.24 gives 1.2, -4.56 gives -4.6, 9.81 gives
        // 9.8.
        assertEquals("1.2,-4.6,9.8", recorder.sampleValues());
    }

    @Test
    public void publishHelperReadsBackTheIntItSaved() {
        PublishHelper.saveInt(app, "launches", 7);
        assertEquals(7, PublishHelper.loadInt(app, "launches", 0));
    }

    @Test
    public void xorCodecDecodesWhatItEncoded() {
        // Applying the same key through decode restores the bytes xorInPlace changed, giving the
        // text back.
        assertEquals("hello", XorCodec.decode(XorCodec.xorInPlace("hello".getBytes(), "key"), "key"));
    }
}
