package com.telmelix.hdvideoplayer.Utils;

import java.util.Locale;

public class TheUtility {

    /**
     * Below one unit "N B"; else one decimal and the unit: 1024-based KiB, MiB, GiB... when si is
     * false, 1000-based kB, MB, GB... when it is true.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double value = bytes;
        int exp = 0;
        while (value >= unit && exp < 6) {
            value /= unit;
            exp++;
        }
        return String.format(Locale.US, "%.1f %s%sB", value, (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1), si ? "" : "i");
    }
}
