/*
 * Lists the time zones whose ids sit directly under one region prefix, sorted by id and built
 * lazily on first use. Zone entries are formatted as the raw UTC offset followed by a
 * comma-separated list of city names.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class TimeZones {
    /**
     * A single shared holder, so the zone list is built the first time getZones runs and reused
     * afterwards.
     */
    public static ZoneList zoneList = new ZoneList();

    public static class ZoneList {
        public List<TimeZone> zones = null;

        public ZoneList() {
        }

        public List<TimeZone> getZones() {
            if (this.zones == null) {
                this.zones = new ArrayList<>();
                for (String eachZoneId : TimeZone.getAvailableIDs()) {
                    // Keeps ids with one region prefix and one level below it, such as
                    // "Europe/Paris". It rejects deeper ids such as
                    // "America/Argentina/Buenos_Aires" and ids without these prefixes, such as
                    // "UTC".
                    if (eachZoneId.matches("^(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*") && !eachZoneId.matches("^(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/[a-zA-Z_]*/.*")) {
                        this.zones.add(TimeZone.getTimeZone(eachZoneId));
                    }
                }
                // Sorted once, when the list is built.
                Collections.sort(this.zones, new ZoneComparator());
            }
            return this.zones;
        }
    }

    /** Orders zones by their id, e.g. "Europe/Berlin" before "Europe/Paris". */
    public static class ZoneComparator implements Comparator<TimeZone> {
        @Override
        public int compare(TimeZone a, TimeZone b) {
            return a.getID().compareTo(b.getID());
        }
    }

    public static class ZoneEntry {
        public String label;
        public TimeZone timeZone;

        public ZoneEntry(TimeZone tz) {
            this.timeZone = tz;
        }

        public void addZone(TimeZone tz) {
            // The city is the last path segment with underscores turned into spaces, so
            // "America/New_York" gives "New York".
            String city = tz.getID().replaceAll(".*/", "").replaceAll("_", " ");
            // The first call sets the label, and each later call appends its city after ", ".
            this.label = TextUtils.isEmpty(this.label) ? city : StringUtils.concat(this.label, ", ", city);
        }

        @Override
        public String toString() {
            Object[] args = new Object[4];
            // The sign comes from the raw offset, so daylight saving is ignored and a zero offset
            // shows "+".
            args[0] = this.timeZone.getRawOffset() >= 0 ? "+" : "-";
            args[1] = Integer.valueOf(Math.abs(this.timeZone.getRawOffset()) / 3600000);
            // For -12600000 ms, the hours are 12600000 / 3600000 = 3 and the minutes are 210 % 60
            // = 30.
            args[2] = Integer.valueOf(Math.abs(this.timeZone.getRawOffset() / 60000) % 60);
            String shortLabel;
            if (this.label.length() < 50) {
                shortLabel = this.label;
            } else {
                // Cut the city list after the first separator past 50 characters.
                int atIndex = this.label.indexOf(", ", 50);
                // Example: a 70-character label with ", " at index 55 keeps its first 57
                // characters plus "...". If no separator appears from index 50 on, the full label
                // is kept.
                shortLabel = atIndex == -1 ? this.label : this.label.substring(0, atIndex + 2) + "...";
            }
            args[3] = shortLabel;
            // Produces text such as "(UTC + 01:00) Berlin, Paris".
            return String.format("(UTC %s %02d:%02d) %s", args);
        }
    }
}
