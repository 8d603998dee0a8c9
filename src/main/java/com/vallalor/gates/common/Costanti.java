package com.vallalor.gates.common;

/**
 * Fixed values of the game.
 */
public class Costanti {

	/**
	 * The wall page. Its server can't be had, so it points at this machine.
	 */
	public static final String WALL_URL = "http://localhost:8080/wall.html";
}
