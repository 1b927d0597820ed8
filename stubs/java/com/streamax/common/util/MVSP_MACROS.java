// Replacement for the platform SDK's constants: only what the app uses.
package com.streamax.common.util;

public class MVSP_MACROS {
    public static final int INVALID_ID = -1;

    /** A record's device type code. */
    public enum DEVICE_TYPE {
        UNKNOWN(-1), DVR(1), MDVR(2), IPC(3), PHONE(4);

        private final int code;

        DEVICE_TYPE(int code) {
            this.code = code;
        }

        /** The type of a code; UNKNOWN for a code that is none of them. */
        public static DEVICE_TYPE getType(int code) {
            for (DEVICE_TYPE type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
