package com.brareno.push;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int gcm_notification_icon = 0x7f060081;
        public static final int gcm_notification_large_icon = 0x7f060082;
    }

    public static final class raw {
        private raw() {
        }

        public static final int gcm_notification_sound = 0x7f0c0000;
    }

}
