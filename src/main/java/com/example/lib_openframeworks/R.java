package com.example.lib_openframeworks;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int of_gl_surface = 0x7f090cae;
  }

  public static final class layout {
    private layout() {}

    public static final int gl_layout = 0x7f0b029a;
  }
}
