package com.lanveria.tractor;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
