package com.solrivia.dinowarrior;

/**
 * Auto-generated resource reference class.
 */
public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static int gameContainer = 0x7f080056;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d001c;
    }

    public static final class style {
        private style() {}
        public static int Theme_DinoWarrior = 0x7f0e010a;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f07005d;
        public static int ic_launcher_foreground = 0x7f07005e;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int dino_green = 0x7f050030;
        public static int ground_brown = 0x7f050035;
        public static int sky_blue = 0x7f050054;
        public static int white = 0x7f05005d;
    }
}
