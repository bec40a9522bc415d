package com.fenneto.app;

public final class R {
    private R() {}

    public static final class color {
        public static int bg = 2131099681;
        public static int brand = 2131099682;
        public static int brand2 = 2131099683;
        public static int err = 2131099698;
        public static int ink = 2131099712;
        public static int muted = 2131099725;
        public static int ok = 2131099729;
        public static int panel = 2131099730;
        public static int panel2 = 2131099731;
        public static int warn = 2131099754;

        private color() {}
    }

    public static final class drawable {
        public static int banner = 2131230799;
        public static int card_bg = 2131230808;
        public static int focus_bg = 2131230890;
        public static int ic_logo = 2131230897;
        public static int ic_logo_fg = 2131230898;

        private drawable() {}
    }

    public static final class id {
        public static int body = 2131361858;
        public static int categories = 2131361862;
        public static int content = 2131361870;
        public static int episodes = 2131361882;
        public static int err = 2131361883;
        public static int img = 2131361950;
        public static int items = 2131361955;
        public static int key = 2131361956;
        public static int mac = 2131361961;
        public static int message = 2131361964;
        public static int osd = 2131361976;
        public static int playerView = 2131361978;
        public static int playlists = 2131361979;
        public static int plot = 2131361980;
        public static int poster = 2131361982;
        public static int progress = 2131361983;
        public static int reload = 2131361987;
        public static int retry = 2131361989;
        public static int search = 2131361996;
        public static int seasons = 2131362007;
        public static int site = 2131362013;
        public static int state = 2131362021;
        public static int stateText = 2131362022;
        public static int status = 2131362023;
        public static int tabLive = 2131362028;
        public static int tabMovies = 2131362030;
        public static int tabSeries = 2131362031;
        public static int title = 2131362051;

        private id() {}
    }

    public static final class layout {
        public static int activity_browse = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_player = 2131558430;
        public static int activity_series = 2131558431;
        public static int item_text = 2131558445;
        public static int item_tile = 2131558446;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {}
    }

    public static final class string {
        public static int all = 2131755035;
        public static int app_name = 2131755037;
        public static int device_id = 2131755045;
        public static int device_key = 2131755046;
        public static int disclaimer = 2131755047;
        public static int error_load = 2131755048;
        public static int expired = 2131755101;
        public static int fav_added = 2131755102;
        public static int fav_removed = 2131755103;
        public static int favorites = 2131755104;
        public static int live = 2131755105;
        public static int loading = 2131755106;
        public static int movies = 2131755107;
        public static int no_playlist = 2131755108;
        public static int reload = 2131755109;
        public static int retry = 2131755110;
        public static int search = 2131755111;
        public static int series = 2131755113;

        private string() {}
    }

    public static final class style {
        public static int Tab = 2131820764;
        public static int Theme_Orbix = 2131820848;
        public static int Theme_Orbix_Player = 2131820849;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2131951616;

        private xml() {}
    }
}
