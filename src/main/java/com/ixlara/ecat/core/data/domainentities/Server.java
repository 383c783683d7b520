/*
 * Holds a server entry's type code and URL, with getType turning the stored int into a ServerType.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.util.SparseArray;

public class Server {
    private int type;
    private String url;
    private int schema_id;

    public enum ServerType {
        COMMON(0),
        MAIN(1),
        APK_UPDATER(2),
        CRASH_REPORTS(3),
        YII_BACKEND(4);

        private int mCodeValue;
        private static SparseArray<ServerType> codeValueMap = new SparseArray<>(ServerType.values().length);
        static {
            for(ServerType value: ServerType.values()) {
                codeValueMap.put(value.mCodeValue, value);
            }
        }

        ServerType(int code) {
            mCodeValue = code;
        }

        /**
         * Looks the code up in the SparseArray filled when the enum initializes. A code with no
         * constant, such as 9, gives null, and getType passes that null on.
         */
        public static ServerType fromCode(int code) {
            return codeValueMap.get(code);
        }
    }

    public ServerType getType() {
        return ServerType.fromCode(type);
    }

    public String getUrl() {
        return url;
    }
}
