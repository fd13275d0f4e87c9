package com.rennoren.activity.pomelo_game.util;

/** The NIM account that is logged in. */
public class DemoCache {
	private static String account;

	public static void setAccount(String a) {
		account = a;
	}
}
