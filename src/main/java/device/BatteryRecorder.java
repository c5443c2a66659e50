/*
 * Reads battery state from the sticky ACTION_BATTERY_CHANGED broadcast and keeps a bounded history
 * of encoded snapshots. One process-wide instance is built from the first Context passed to
 * getInstance, and later Contexts are ignored. record takes a snapshot through getSnapshot and
 * trims the list, and getSummary joins up to the last ten entries with commas.
 */
package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

public class BatteryRecorder {
  private static volatile BatteryRecorder instance = null;

  private Context context = null;

  private List<String> records = new ArrayList<String>();

  private BatteryRecorder(Context context) {
    this.context = context;
  }

  public static BatteryRecorder getInstance(Context context) {
    if (instance == null)
      synchronized (BatteryRecorder.class) {
        if (instance == null)
          instance = new BatteryRecorder(context);
      }
    return instance;
  }

  public int getBatteryLevel() {
    // A null receiver registers nothing and just returns the last sticky battery intent, or null
    // if there is none, which is reported as -1.
    Intent intent = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (intent == null)
      return -1;
    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    // This gives the percentage as an integer: level 57 and scale 100 give 0.57 * 1000 = 570,
    // rounded to 570, and integer division by 10 gives 57.
    return Math.round((float) level / scale * 100.0F * 10.0F) / 10;
  }

  public int getPluggedState() {
    Intent intent = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (intent == null)
      return -1;
    return intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
  }

  @SuppressLint({"DefaultLocale"})
  public String getSnapshot() {
    String snapshot = null;
    try {
      synchronized (this) {
        int plugged = getPluggedState();
        int level = getBatteryLevel();
        // plug state above the lower four digits, level within them
        snapshot = "" + ((plugged * 10000) + level);
      }
    }catch (Exception e){
      // If both reads return -1, the formula above gives -10001 too, so failure and missing data
      // look the same.
      snapshot = "" + -10001;
    }
    return snapshot;
  }

  public void record() {
    String snapshot = getSnapshot();
    if (snapshot == null)
      return;
    this.records.add(snapshot);
    try {
      int size = this.records.size();
      // once more than 20 entries pile up, keep only the latest 10
      if (size > 20) {
        // The sublist is copied before clear() because clear() would otherwise empty the view as
        // well. For example, with 21 entries, indexes 11 to 20 are kept.
        ArrayList<String> recent = new ArrayList<>(this.records.subList(size - 10, size));
        this.records.clear();
        this.records = recent;
      }
    } catch (Throwable ignored) {
    }
  }

  public String getSummary() {
    synchronized (this) {
      String summary = "";
      int size = this.records.size();
      try {
        int j;
        List<String> recent;
        if (size > 0) {
          // A single entry is returned as is. Otherwise the last ten at most are joined and the
          // trailing comma is cut, and an empty history returns the initial summary.
          if (size == 1) {
            summary = this.records.get(0);
            return summary;
          }
          recent = this.records.subList((size - 10 <= 0) ? 0 : size - 10, size);
          j = 0;
          summary = "";
          while (j < recent.size()) {
            summary = summary + recent.get(j) + ",";
            j++;
          }
          summary = summary.substring(0, summary.length() - 1);
        }
      } catch (Throwable ignored) {
      }
      return summary;
    }
  }
}
