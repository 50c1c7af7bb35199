package com.android.volley;

public final class R {
   
    private R() {}

   
    public static final class color {
        public static final int photo_crop_dim_color = 2131034323;
        public static final int photo_crop_highlight_color = 2131034324;
        public static final int solid_black = 2131034349;

        private color() {}
    }

   
    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131100031;
        public static final int photo_crop_width = 2131100032;
        public static final int photo_preview_size = 2131100033;

        private dimen() {}
    }

   
    public static final class string {
     
        public static final int auth_failed = 2131623966;
       
        public static final int generic_error = 2131624002;
   
        public static final int generic_server_down = 2131624003;
  
        public static final int generic_server_timeout = 2131624004;
      
        public static final int no_internet = 2131624062;
  
        public static final int no_network_connection = 2131624063;
     
        public static final int parsing_failed = 2131624064;

        private string() {}
    }
}
