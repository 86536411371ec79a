package com.velnedor.exoplayer2library;

public final class R {

  private R() {}

  public static final class id {
    public static final int youtube_player_view = 0x7f0804c8;
    public static final int exo_player_view = 0x7f080121;
    public static final int exo_player_control_view = 0x7f080120;
    public static final int video_all_view = 0x7f0804b4;

    private id() {}
  }

  public static final class layout {
    public static final int video_layout = 0x7f0b00e6;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 0x7f100023;

    private string() {}
  }
}
