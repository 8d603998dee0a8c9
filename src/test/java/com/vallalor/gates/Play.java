package com.vallalor.gates;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the game as a device would and plays the moves of the file named by -Dplay (one move a
 * line, # starts a comment), printing what the screen shows and the sounds played after each.
 * Moves: saved LEVEL (first line only), wait SECONDS, tap X Y, tapOn ASSET [N], hold X Y SECONDS,
 * drag X1 Y1 X2 Y2, swipe up|down|left|right, shake, tilt X Y Z, heading DEGREES, back.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws IOException {
		final String file = System.getProperty("play", "");
		final List<String> moves = file.isEmpty() ? new ArrayList<String>() : Files.readAllLines(Paths.get(file));
		int saved = 0;
		if (!moves.isEmpty() && moves.get(0).startsWith("saved ")) {
			saved = Integer.parseInt(moves.remove(0).substring(6).trim());
		}
		final Player player = Player.start(saved);
		player.waitFor(3.2);
		show(player, "start", 0);
		for (String line : moves) {
			final String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
			if (w[0].isEmpty()) {
				continue;
			}
			final int heard = player.sounds().size();
			switch (w[0]) {
			case "wait":
				player.waitFor(Double.parseDouble(w[1]));
				break;
			case "tap":
				player.tap(f(w[1]), f(w[2]));
				break;
			case "tapOn":
				player.tapOn(player.findAll(w[1]).get(w.length > 2 ? Integer.parseInt(w[2]) : 0));
				break;
			case "hold":
				player.hold(f(w[1]), f(w[2]), Double.parseDouble(w[3]));
				break;
			case "drag":
				player.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]));
				break;
			case "swipe":
				player.swipe(w[1]);
				break;
			case "shake":
				player.shake();
				break;
			case "tilt":
				player.tilt(f(w[1]), f(w[2]), f(w[3]));
				break;
			case "heading":
				player.heading(Double.parseDouble(w[1]));
				break;
			case "back":
				player.back();
				break;
			default:
				throw new IllegalArgumentException("Unknown move: " + line);
			}
			player.waitFor(0.2);
			show(player, line.trim(), heard);
		}
	}

	private static float f(String number) {
		return Float.parseFloat(number);
	}

	private static void show(Player player, String move, int heard) {
		System.out.println("> " + move);
		System.out.print(player.describe());
		final List<String> sounds = player.sounds();
		System.out.println("  sounds: " + sounds.subList(heard, sounds.size()));
	}
}
