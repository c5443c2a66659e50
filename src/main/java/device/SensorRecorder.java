/*
 * Takes short accelerometer samples on demand and keeps a bounded history of them. sampleValues
 * registers this object as a listener and waits for onSensorChanged to flag a reading. It then
 * formats the three axis values to one decimal and unregisters again. listenerCount lets nested
 * register and unregister calls share a single system registration. record and getSummary trim and
 * join the history as the battery recorder does, but with a vertical bar as separator.
 */
package device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class SensorRecorder
        implements SensorEventListener
{
    private static volatile SensorRecorder instance = null;
    private SensorManager sensorManager = null;
    private int listenerCount;
    private int ready = 0;
    private float[] values = new float[3];

    private List<String> records = new ArrayList<>();

    private SensorRecorder(Context context)
    {
        // Only the application context is used. If it is null or the lookup throws, sensorManager
        // stays null and every register and unregister call returns early.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            try {
                this.sensorManager = ((SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE));
            }
            catch (Throwable ignored) {
            }
        }
    }

    private synchronized void registerSensor() {
        try {
            if (this.sensorManager == null)
                return;
            // The system registration happens only on the first request. The count rises only if
            // that registration succeeded, so a failed one leaves the count at 0.
            if (this.listenerCount == 0) {
                Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL))
                    this.listenerCount += 1;
            }
            else {
                this.listenerCount += 1;
            }
        }
        catch (Exception ignored)
        {
        }
    }

    public static SensorRecorder getInstance(Context context) {
        if (instance == null)
            synchronized (SensorRecorder.class) {
                if (instance == null)
                    instance = new SensorRecorder(context);
            }
        return instance;
    }

    private synchronized void unregisterSensor() {
        try {
            if (this.sensorManager == null || this.listenerCount == 0)
                return;
            // The real unregistration happens only when the last holder releases.
            this.listenerCount -= 1;
            if (this.listenerCount == 0)
                this.sensorManager.unregisterListener(this);
        }
        catch (Exception ignored)
        {
        }
    }

    public String sampleValues() {
        String sample = null;
        try {
            registerSensor();
            // wait up to about a second for the first reading
            synchronized (this) {
                int i = 0;
                // ready is set by onSensorChanged. Each wait(100) gives up the monitor, and the
                // loop stops after ten waits even with no event. In that case values still hold
                // the previous reading or the initial zeros.
                while ((this.ready == 0) && (i < 10)) {
                    i++;
                    wait(100L);
                }
            }
        }catch (Throwable ignored){
        }
        try {
            DecimalFormat format = new DecimalFormat("0.0");
            // Each axis uses the pattern 0.0, so 9.806 becomes 9.8, and a sample reads like
            // 0.1,0.2,9.8.
            sample = new StringBuilder().append(format.format(this.values[0])).append(",").append(format.format(this.values[1])).append(",").append(format.format(this.values[2])).toString();
        }catch (Throwable ignored){
        }finally {
            unregisterSensor();
            // Clearing ready after each sample makes the next call wait for a fresh event.
            this.ready = 0;
        }
        return sample;
    }

    public void record()
    {
        String sample = sampleValues();
        if (sample == null)
            return;
        this.records.add(sample);
        try {
            int size = this.records.size();
            // once more than 20 entries pile up, keep only the latest 10
            if (size > 20) {
                ArrayList<String> recent = new ArrayList<>(this.records.subList(size - 10, size));
                this.records.clear();
                this.records = recent;
            }
        }
        catch (Throwable ignored) {
        }
    }

    public String getSummary() {
        synchronized (this) {
            String summary = "";
            int size = this.records.size();
            try {
                if (size > 0) {
                    if (size == 1) {
                        return this.records.get(0);
                    }
                    // At most the last ten entries are joined with a vertical bar and the trailing
                    // separator is removed. An empty history returns the initial summary.
                    List<String> recent = this.records.subList(size - 10 <= 0 ? 0 : size - 10, size);
                    summary = "";
                    int j = 0;
                    while (j < recent.size())
                    {
                        summary = summary + recent.get(j) + "|";
                        j++;
                    }
                    return summary.substring(0, summary.length() - 1);
                }
            }
            catch (Throwable ignored)
            {
            }
            return summary;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Storing the values and then setting ready lets the waiting loop in sampleValues stop at
        // its next check.
        this.values = event.values;
        this.ready = 1;
    }
}
