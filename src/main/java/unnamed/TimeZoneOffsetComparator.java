package unnamed;

import java.util.Comparator;

/**
 * Orders time zone entries by raw UTC offset, west to east (e.g. UTC -05:00 before UTC +01:00).
 */
public class TimeZoneOffsetComparator implements Comparator<TimeZones.ZoneEntry> {

    @Override
    public int compare(TimeZones.ZoneEntry a, TimeZones.ZoneEntry b) {
        return Integer.compare(a.timeZone.getRawOffset(), b.timeZone.getRawOffset());
    }
}
