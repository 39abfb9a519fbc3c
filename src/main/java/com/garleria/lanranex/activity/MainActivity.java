package com.garleria.lanranex.activity;

/**
 * Settings the parallax engines read.
 */
public class MainActivity {

	/**
	 * Whether the parallax engine takes touches (the long press and move that runs its reset pulse).
	 */
	public static boolean touchEnabled = true;
}
