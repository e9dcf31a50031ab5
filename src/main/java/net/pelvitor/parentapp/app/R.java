package net.pelvitor.parentapp.app;

public final class R {
  private R() {}
}
