/*
 * Holds the basic data of a license: an expiration in epoch milliseconds, an integer type code and
 * a long value, each read through a getter. A period enum keeps a lookup from its code values to
 * its constants. The static includesType answers whether one type code covers another by walking a
 * fixed table, in which some codes expand to the codes they contain and those can expand again.
 * Callers can therefore test a license type against a required type without knowing how deep the
 * nesting goes.
 */
package com.ixlara.md.core.data.domainentities;

import android.util.SparseArray;

import java.util.ArrayList;

import org.joda.time.DateTime;

public abstract class BaseLicense {
    /**
     * Epoch milliseconds; getExpiration turns it into a new DateTime on each call.
     */
    private long expiration;
    /**
     * Type code in the form includesType compares.
     */
    private int type;
    private long longValue;

    public enum LicensePeriodEnum {
        MONTH(1),
        QUARTER(3),
        SEMIANNUAL(6),
        ANNUAL(12),
        TWO_YEARS(24),
        THREE_YEARS(36),
        FIVE_YEARS(60),
        TEN_YEARS(120),
        LIFETIME(1200);

        /**
         * Keyed by each constant's code value. It is filled in the static block rather than in the
         * constructor. Enum constants are built before the enum's static fields are initialised,
         * so the map would still be null inside the constructor.
         */
        private static SparseArray<LicensePeriodEnum> codeValueMap = new SparseArray<>(values().length);
        private int mCodeValue;

        static {
            // Runs after every constant exists, so each constant is put under its own code value.
            for (LicensePeriodEnum ts : values()) {
                LicensePeriodEnum.codeValueMap.put(ts.mCodeValue, ts);
            }
        }

        LicensePeriodEnum(int codeValue) {
            this.mCodeValue = codeValue;
        }
    }

    /**
     * Checks whether superType is baseType or, directly or through the types it
     * includes, contains baseType.
     */
    public static boolean includesType(int superType, int baseType) {
        // Every code includes itself, even one that has no case in the table below.
        if (superType == baseType) {
            return true;
        }
        ArrayList<Integer> superTypes = new ArrayList<>();
        // A code with no case leaves the list empty. Nested codes, such as 1100 listed under 1200,
        // are expanded by the recursive call, not here.
        switch (superType) {
            case 20: {
                superTypes.add(21);
                superTypes.add(22);
                superTypes.add(23);
                superTypes.add(24);
                superTypes.add(25);
                break;
            }
            case 200: {
                superTypes.add(50);
                superTypes.add(9);
                superTypes.add(15);
                superTypes.add(51);
                superTypes.add(52);
                superTypes.add(53);
                break;
            }
            case 300: {
                superTypes.add(6);
                superTypes.add(7);
                superTypes.add(8);
                superTypes.add(16);
                superTypes.add(13);
                superTypes.add(14);
                break;
            }
            case 400: {
                superTypes.add(1);
                superTypes.add(50);
                break;
            }
            case 500: {
                superTypes.add(1);
                superTypes.add(9);
                superTypes.add(15);
                superTypes.add(51);
                break;
            }
            case 600: {
                superTypes.add(1);
                superTypes.add(52);
                break;
            }
            case 700: {
                superTypes.add(1);
                superTypes.add(53);
                break;
            }
            case 1100: {
                superTypes.add(50);
                superTypes.add(16);
                superTypes.add(13);
                superTypes.add(54);
                break;
            }
            case 1200: {
                superTypes.add(1100);
                superTypes.add(1);
                superTypes.add(53);
                break;
            }
            case 1300: {
                superTypes.add(50);
                superTypes.add(16);
                superTypes.add(13);
                superTypes.add(70);
                superTypes.add(71);
                superTypes.add(72);
                superTypes.add(54);
                break;
            }
            case 1400: {
                superTypes.add(1300);
                superTypes.add(1);
                superTypes.add(53);
                break;
            }
            case 2000: {
                superTypes.add(500);
                superTypes.add(73);
                break;
            }
            case 50: {
                superTypes.add(3);
                superTypes.add(6);
                superTypes.add(7);
                break;
            }
            case 51: {
                superTypes.add(3);
                superTypes.add(4);
                superTypes.add(5);
                superTypes.add(6);
                superTypes.add(7);
                superTypes.add(8);
                break;
            }
            case 52: {
                superTypes.add(6);
                superTypes.add(11);
                superTypes.add(16);
                superTypes.add(13);
                superTypes.add(14);
                superTypes.add(10);
                superTypes.add(12);
                superTypes.add(17);
                superTypes.add(50);
                superTypes.add(20);
                break;
            }
            case 53: {
                superTypes.add(50);
                superTypes.add(20);
                break;
            }
            case 1000: {
                superTypes.add(1004);
                break;
            }
            case 1001: {
                superTypes.add(400);
                break;
            }
            case 1002: {
                superTypes.add(1001);
                superTypes.add(700);
                break;
            }
            case 1003: {
                superTypes.add(1002);
                superTypes.add(500);
                break;
            }
            case 1004: {
                superTypes.add(1003);
                superTypes.add(600);
                break;
            }
        }
        // A code with no expansion can only match by equality, which was already checked above.
        if (superTypes.size() == 0) {
            return false;
        }
        // This is a depth-first search that stops at the first hit. Example: includesType(2000, 4)
        // tries 500, whose list holds 51, which lists 4, so it returns true. includesType(400, 52)
        // checks 1 (no case) and 50 (lists 3, 6, 7) and returns false.
        for (Integer superType1 : superTypes) {
            if (includesType(superType1, baseType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh DateTime from the stored milliseconds in Joda's default time zone.
     */
    public DateTime getExpiration() {
        return new DateTime(expiration);
    }

    public int getType() {
        return type;
    }

    public long getLongValue() {
        return longValue;
    }
}
