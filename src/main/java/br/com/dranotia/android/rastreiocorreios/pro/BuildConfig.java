package br.com.dranotia.android.rastreiocorreios.pro;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
