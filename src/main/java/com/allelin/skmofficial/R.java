package com.allelin.skmofficial;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;
    public static int ic_launcher_background = 0x7f05005f;
    public static int purple_200 = 0x7f0500bf;
    public static int purple_500 = 0x7f0500c0;
    public static int purple_700 = 0x7f0500c1;
    public static int teal_200 = 0x7f0500cf;
    public static int teal_700 = 0x7f0500d0;
    public static int white = 0x7f0500d5;

    private color() {}
  }

  public static final class drawable {
    public static int background = 0x7f070057;
    public static int banner1 = 0x7f070058;
    public static int ic_launcher_background = 0x7f070068;
    public static int ic_launcher_foreground = 0x7f070069;
    public static int noti = 0x7f070083;
    public static int telegram = 0x7f070090;
    public static int viber = 0x7f070094;

    private drawable() {}
  }

  public static final class id {
    public static int directViber = 0x7f080088;
    public static int splashImage = 0x7f08014f;
    public static int telegram = 0x7f080171;
    public static int textbanner = 0x7f080180;
    public static int vbphonenumber = 0x7f08019c;
    public static int viber = 0x7f08019d;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;
    public static int activity_splash = 0x7f0b001d;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0e001b;

    private string() {}
  }

  public static final class style {
    public static int Theme_SKMOfficial = 0x7f0f01d2;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f110000;
    public static int data_extraction_rules = 0x7f110001;

    private xml() {}
  }
}
