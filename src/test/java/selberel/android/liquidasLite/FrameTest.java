/*
 * Robolectric tests of a single game frame, each run after a timed game has been started. A test
 * sets the AthenaCore fields that the engine reports: queued sounds, music track, score bytes, the
 * go-back flag and HUD mode. It then runs one frame and checks what the app did with them. The
 * checks cover SoundPool playback, the MediaPlayer track, the time passed to GameUpdate, the saved
 * score file, the render count, and when the frame clock stays at zero.
 */
package selberel.android.liquidasLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import athena.AthenaCore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	@Before
	public void startTimedGame() {
		Device.launch();
		Device.surface();
		Device.step("button_start_timed");
	}

	@Test
	public void framePlaysSoundsSwitchesMusicAdvancesClockSavesScoresAndRenders() throws Exception {
		// GetSoundQueue copies these ids into the queue slots, fills the remaining slots with -1
		// and clears the list, so only these two sounds play in this frame.
		AthenaCore.soundQueue.addAll(List.of(0, 3));
		// GetMusicQueue returns 2 once and then resets to -1; the assertions below expect track 2
		// to be frostloop.
		AthenaCore.musicTrack = 2;
		AthenaCore.scores[100] = 9;
		// GetScoreUpdate reports this flag once and clears it, which makes the frame write the
		// whole scores array, including byte 100, to the score file.
		AthenaCore.scoreUpdate = true;
		int rendered = AthenaCore.framesRendered;
		// The 16 here is the frameTime expected below, so GameUpdate receives the time that passed
		// since the previous frame.
		Device.idle(16);
		Device.frame();

		SoundManager sound = Device.view.GetSoundMan();
		// ShadowSoundPool records playbacks in a private field, so the list is read by reflection.
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(sound.sounds), "playedSounds");
		assertEquals(2, played.size());
		assertEquals(Device.view.mAssets.getSoundNative(0), played.get(0).soundId);
		// Playback priority follows queue position: the first sound gets 0 and the second gets 1.
		assertEquals(0, played.get(0).priority);
		assertEquals(Device.view.mAssets.getSoundNative(3), played.get(1).soundId);
		assertEquals(1, played.get(1).priority);
		ShadowMediaPlayer music = shadowOf(sound.mp);
		assertEquals(R.raw.frostloop, music.getSourceResId());
		assertTrue(music.isReallyPlaying() && sound.mp.isLooping());
		assertEquals(16, AthenaCore.frameTime);
		File saved = new File(Device.activity.getFilesDir(), "score_manager_data");
		assertArrayEquals(AthenaCore.scores, Files.readAllBytes(saved.toPath()));
		assertEquals(rendered + 1, AthenaCore.framesRendered);
	}

	@Test
	public void goBackFlagFromEngineReturnsToMainMenu() {
		// GetGoBackToMainMenu reports the flag once and clears it.
		AthenaCore.goBackToMainMenu = true;
		Device.frame();
		assertEquals("menu_main", Device.shown());
		assertEquals(Liquidas_Main.HUDMode_Menu, AthenaCore.hudMode);
	}

	@Test
	public void clockFrozenWhilePausedAndOnMapEndAndSubLevelScreensWithNoLongFrameAfterResume() {
		// In each of these three modes, 500 ms pass but GameUpdate is still handed 0.
		for (int mode : new int[] {GameInterface.HUDMode_WorldMap, GameInterface.HUDMode_End, GameInterface.HUDMode_WorldMapSubLevels}) {
			AthenaCore.hudMode = mode;
			Device.idle(500);
			Device.frame();
			assertEquals(0, AthenaCore.frameTime);
		}
		// HUDMode_Complete does not freeze the clock, so all 20 ms are passed through.
		AthenaCore.hudMode = GameInterface.HUDMode_Complete;
		Device.idle(20);
		Device.frame();
		assertEquals(20, AthenaCore.frameTime);

		AthenaCore.hudMode = GameInterface.HUDMode_InGame;
		Device.step("back");
		Device.idle(500);
		Device.frame();
		assertEquals(0, AthenaCore.frameTime);
		// The 500 ms spent in the pause menu before resuming must not be counted; the first frame
		// after resume sees only the 16 ms that follow it.
		Device.idle(500);
		Device.activity.findViewById(R.id.button_resume).performClick();
		Device.idle(16);
		Device.frame();
		assertEquals(16, AthenaCore.frameTime);
	}
}
