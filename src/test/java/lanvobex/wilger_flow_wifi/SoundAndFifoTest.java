/*
 * Checks that Audio_Service plays one sound at a time and starts the next only after completion or
 * a stop, and that Snr_Fifo_Buffer keeps a bounded queue that drops its oldest entry when full.
 */
package lanvobex.wilger_flow_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundAndFifoTest {

	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	private void assertPlaying(int sound) {
		ShadowMediaPlayer latest = players.get(players.size() - 1);
		// Raw sounds are played from an android.resource URI built from the package name and the
		// resource id.
		assertEquals(DataSource.toDataSource("android.resource://lanvobex.wilger_flow_wifi/" + sound), latest.getDataSource());
		assertTrue(latest.isReallyPlaying());
	}

	@Test
	public void oneSoundAtATimeAndNextPlaysAfterCompletionOrStop() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Audio_Service audio = ((GlobalVariables) main.getApplication()).mAudioService;
		// With no media info the player can't be made; that must not block later sounds
		audio.playAudio(R.raw.beep1);
		// The host's part: the sounds' media info, and a note of each player made
		for (int sound : new int[] {R.raw.beep1, R.raw.warning_horn}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://lanvobex.wilger_flow_wifi/" + sound), new MediaInfo(300, 0));
		}
		// From here every player created is recorded, so players.size() counts the players the
		// service made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		audio.playAudio(R.raw.beep1);
		assertPlaying(R.raw.beep1);
		audio.playAudio(R.raw.warning_horn);
		// The horn was asked for while the beep still played, so no new player was made.
		assertEquals(1, players.size());

		// MediaInfo(300, 0) gives each sound 300 ms, so 400 ms lets the beep complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		audio.playAudio(R.raw.warning_horn);
		assertPlaying(R.raw.warning_horn);

		// Sound 0 stops the horn and its player reaches END; the next sound needs a third player.
		audio.playAudio(0);
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		audio.playAudio(R.raw.beep1);
		assertEquals(3, players.size());
		assertPlaying(R.raw.beep1);
	}

	@Test
	public void fifoDropsTheOldestWhenFullAndRemovesOldestFirst() {
		Snr_Fifo_Buffer fifo = new Snr_Fifo_Buffer(3, 2);
		assertTrue(fifo.isEmpty());
		// Four adds into a capacity of 3 drop value 1, so removal yields 2, 3, 4 in that order.
		for (int value = 1; value <= 4; value++) fifo.add(new int[] {value, -value});
		assertEquals(3, fifo.size());
		assertEquals(3, fifo.maxSize());
		for (int value = 2; value <= 4; value++) assertEquals(value, fifo.remove()[0]);
		assertTrue(fifo.isEmpty());
	}
}
