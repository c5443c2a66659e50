package util;

import android.content.Context;

public class RegionUtils {
    // The country of the device's locale
    public static String getRegion(Context context) {
        // Empty when the primary locale names no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
