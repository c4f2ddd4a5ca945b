package com.mitetix.bukugambar;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
