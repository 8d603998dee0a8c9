/*
 * Reads a script of moves from the file named by the play system property, launches the game
 * through Player with an optional saved level, then runs each move and prints a report after it.
 * The loop in play() consumes lines by index, skips blank and comment-only lines, and stops at
 * end, at the file's last line, or, when following, after ten minutes with no new line. Each move
 * first records the counts of sounds, ads and videos so that show() prints only what that move
 * added. The fields keep the wall, music and closed states between moves, so those report lines
 * print only when a state changes.
 */
package com.vallalor.gates;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.vallalor.gates.main.MainSplashscreen2;
import com.vallalor.gates.main.R;
import com.vallalor.gates.main.WallActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import adnetwork.AdNetwork;

/**
 * Launches the game as a device would and plays the moves of the file named by -Dplay (one move a
 * line, # starts a comment), printing what the screen shows, the sounds played and what else the
 * move did after each. Moves: saved LEVEL (first line only), wait SECONDS, tap X Y, tapOn ASSET [N],
 * hold X Y SECONDS, drag X1 Y1 X2 Y2, swipe up|down|left|right, shake, tilt X Y Z, orient AZIMUTH
 * PITCH ROLL, heading DEGREES, back, menu sound|vibration|wall, press BUTTON, end. With
 * -Dfollow=true it then waits for lines appended to the file, until end or 10 minutes without one.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	/**
	 * While following, the loop quits once this long has passed since it last consumed a line.
	 */
	private static final long FOLLOW_MILLIS = 10 * 60 * 1000;

	private Player player;
	private Vibrator vibrator;
	private WallActivity wall;
	/**
	 * show() prints a state only when it differs from these; musicShown starts null, so the first
	 * report always prints the music state.
	 */
	private String wallShown, musicShown;
	/**
	 * Set once the closed line prints, so it appears a single time even though the activity stays
	 * finishing.
	 */
	private boolean closedShown;

	@Test
	public void play() throws IOException, InterruptedException {
		final String file = System.getProperty("play", "");
		final boolean follow = Boolean.getBoolean("follow");
		List<String> lines = read(file, follow);
		// done indexes the next unread line and keeps counting across rereads, because a reread
		// file holds the same earlier lines with new ones after them.
		int done = 0, saved = 0;
		if (!lines.isEmpty() && lines.get(0).startsWith("saved ")) {
			// A first line of "saved 12" gives 12 through substring(6), and done moves past it so
			// it is not played as a move.
			saved = Integer.parseInt(lines.get(done++).substring(6).trim());
		}
		player = Player.start(saved);
		vibrator = (Vibrator) player.activity.getSystemService(Context.VIBRATOR_SERVICE);
		player.waitFor(3.2);
		show("start", 0, 0, 0);
		long lastLine = System.currentTimeMillis();
		while (true) {
			if (done < lines.size()) {
				final String line = lines.get(done++);
				// Drops everything from # on, so "tap 10 20 # door" splits into tap, 10 and 20; a
				// blank or comment-only line splits into one empty word, which is skipped but
				// still resets the follow timer.
				final String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
				if (w[0].equals("end")) {
					return;
				}
				if (!w[0].isEmpty()) {
					play(w, line.trim());
				}
				lastLine = System.currentTimeMillis();
			} else if (!follow || System.currentTimeMillis() - lastLine > FOLLOW_MILLIS) {
				return;
			} else {
				// Rereads the whole file every 200 ms; read() drops the unterminated last piece,
				// so a half-written line waits until its line break arrives.
				Thread.sleep(200);
				lines = read(file, true);
			}
		}
	}

	/** The file's lines; when following, only those already ended by a line break. */
	private static List<String> read(String file, boolean follow) throws IOException {
		if (file.isEmpty()) {
			return new ArrayList<String>();
		}
		final List<String> lines = new ArrayList<String>(Arrays.asList(
				new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).split("\r?\n", -1)));
		// The -1 limit keeps a trailing empty piece, so "a\nb\n" splits into a, b and "". When
		// following, the last piece is always dropped, because it is either empty or still being
		// written; otherwise it is dropped only when it is empty.
		if (follow || lines.get(lines.size() - 1).isEmpty()) {
			lines.remove(lines.size() - 1);
		}
		return lines;
	}

	private void play(String[] w, String line) {
		// Taken before the move so that show() reports only that move's sounds, ads and videos.
		final int heard = player.sounds().size();
		final int ads = AdNetwork.getFullPageAdsShown(), videos = AdNetwork.getRewardedVideosShown();
		ShadowVibrator.reset();
		switch (w[0]) {
		case "wait":
			player.waitFor(Double.parseDouble(w[1]));
			break;
		case "tap":
			player.tap(f(w[1]), f(w[2]));
			break;
		case "tapOn":
			// The optional index counts matches from 0 in tree order, so "tapOn stend.png 3" taps
			// the fourth match.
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
		case "orient":
			for (int i = 0; i < 5; i++) {
				player.sense(Sensor.TYPE_ORIENTATION, f(w[1]), f(w[2]), f(w[3]));
				player.waitFor(0.05);
			}
			break;
		case "heading":
			player.heading(Double.parseDouble(w[1]));
			break;
		case "back":
			// While the wall activity is open, back goes to it, and the game controller resumes,
			// undoing the pause from the menu move.
			if (wall != null && !wall.isFinishing()) {
				wall.onBackPressed();
				player.controller.resume();
			} else {
				player.back();
			}
			break;
		case "menu":
			shadowOf(player.activity).clickMenuItem(id(w[1]));
			if (w[1].equals("wall")) {
				// Built from the intent that the menu click started; if it finishes during setup,
				// the game is never paused.
				wall = Robolectric.buildActivity(WallActivity.class,
						shadowOf(player.activity).getNextStartedActivity()).setup().get();
				if (!wall.isFinishing()) {
					player.controller.pause();
				}
			}
			break;
		case "press":
			ShadowDialog.getLatestDialog().findViewById(id(w[1])).performClick();
			break;
		default:
			throw new IllegalArgumentException("Unknown move: " + line);
		}
		// Each move gets 0.2 s more so that its effects settle before the report.
		player.waitFor(0.2);
		show(line, heard, ads, videos);
	}

	private int id(String name) {
		return player.activity.getResources().getIdentifier(name, "id", player.activity.getPackageName());
	}

	private static float f(String number) {
		return Float.parseFloat(number);
	}

	private void show(String move, int heard, int ads, int videos) {
		System.out.println("> " + move);
		System.out.print(player.describe());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog \"" + shadowOf(dialog).getTitle() + "\"" + buttons(dialog.findViewById(android.R.id.content)));
		}
		final List<String> sounds = player.sounds();
		System.out.println("  sounds: " + sounds.subList(heard, sounds.size()));
		final String music = MainSplashscreen2.sottofondo.isPlaying() ? "playing" : "paused";
		if (!music.equals(musicShown)) {
			System.out.println("  music: " + (musicShown = music));
		}
		if (shadowOf(vibrator).getMilliseconds() > 0) {
			System.out.println("  vibrated " + shadowOf(vibrator).getMilliseconds() + " ms");
		}
		if (AdNetwork.getFullPageAdsShown() > ads) {
			System.out.println("  full-page ad shown");
		}
		if (AdNetwork.getRewardedVideosShown() > videos) {
			System.out.println("  rewarded video shown");
		}
		// Stays null until a wall has been opened, so nothing prints before that; after that it is
		// either closed or the URL last loaded into its web view.
		final String wallNow = wall == null ? null : wall.isFinishing() ? "closed"
				: "loaded " + shadowOf((WebView) wall.findViewById(R.id.webview)).getLastLoadedUrl();
		if (wallNow != null && !wallNow.equals(wallShown)) {
			System.out.println("  wall " + (wallShown = wallNow));
		}
		if (player.activity.isFinishing() && !closedShown) {
			System.out.println("  game closed");
			closedShown = true;
		}
		System.out.flush();
	}

	/** The buttons under the view: each one's id and text. */
	private static String buttons(View view) {
		// Recursion stops at a Button; any other view that is not a ViewGroup adds nothing.
		if (view instanceof Button) {
			return " [" + view.getResources().getResourceEntryName(view.getId()) + " \"" + ((Button) view).getText() + "\"]";
		}
		String found = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found += buttons(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}
}
