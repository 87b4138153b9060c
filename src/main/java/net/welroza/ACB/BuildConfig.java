package net.welroza.ACB;

public final class BuildConfig {
	  public static final boolean DEBUG = false;
	}
