/*
 * Robolectric tests of the menu screens, each starting from a launched app with a surface. They
 * drive buttons, back presses and touches through Device. Each test checks which menu is shown and
 * what was recorded in AthenaCore's static fields: difficulty, game modes, HUD mode, pause,
 * background and experience visibility. The helpers read and write the score table directly in
 * AthenaCore.scores, as 80-byte records with a zero-terminated name at SCORE_NAME_OFFSET. endGame
 * sets the values the engine reports when a game ends, then runs one frame.
 */
package selberel.android.liquidasLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import athena.AthenaCore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void startApp() {
		Device.launch();
		Device.surface();
	}

	/** Writes one record of the engine's score table: score little-endian at byte 4, name at 20. */
	private static void record(int index, int score, String name) {
		// The score goes at index * 80 + 4, little-endian; for example, record 20 puts its score
		// at byte 1604.
		ByteBuffer.wrap(AthenaCore.scores).order(ByteOrder.LITTLE_ENDIAN).putInt(index * AthenaCore.SCORE_RECORD_SIZE + 4, score);
		byte[] bytes = name.getBytes();
		// No terminator is written, so the name ends at the next zero byte that is already in the
		// table.
		System.arraycopy(bytes, 0, AthenaCore.scores, index * AthenaCore.SCORE_RECORD_SIZE + AthenaCore.SCORE_NAME_OFFSET, bytes.length);
	}

	private static String name(int index) {
		// at and end both start at the name offset; end then moves to the first zero byte, so an
		// empty name returns "".
		int at = index * AthenaCore.SCORE_RECORD_SIZE + AthenaCore.SCORE_NAME_OFFSET, end = at;
		while (AthenaCore.scores[end] != 0) end++;
		return new String(AthenaCore.scores, at, end - at);
	}

	/** The engine ends the game, with the new score at this place in the table (-1 for none). */
	private static void endGame(int scoreIndex) {
		// GetLastScoreIndexNative returns this value; at -1, SetLastScoreNameNative ignores any
		// name it is handed.
		AthenaCore.lastScoreIndex = scoreIndex;
		AthenaCore.goBackToMainMenu = true;
		Device.frame();
	}

	@Test
	public void storyOpensDifficultyMenuAndEachDifficultyStartsStoryOnWorldMap() {
		String[] buttons = {"button_easy", "button_medium", "button_hard"};
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			// Cleared on every pass so the check below shows that opening the difficulty menu
			// alone does not start a game.
			AthenaCore.started = false;
			Device.step("button_start_story");
			assertEquals("menu_difficulty", Device.shown());
			assertFalse(AthenaCore.started);
			Device.step(buttons[difficulty]);
			// An empty string means no menu is shown, leaving the game view uncovered.
			assertEquals("", Device.shown());
			assertEquals(difficulty, AthenaCore.difficulty);
			assertEquals(Liquidas_Main.HUDMode_WorldMap, AthenaCore.hudMode);
			assertEquals(MenuInterface.SingleplayerMode_Story, AthenaCore.singlePlayerMode);
			assertEquals(MenuInterface.GameMode_SinglePlayer, AthenaCore.gameMode);
			assertTrue(AthenaCore.started);
		}
	}

	@Test
	public void timedStartsTimedSurvivalWithInGameHud() {
		AthenaCore.hudMode = Liquidas_Main.HUDMode_Menu;
		Device.step("button_start_timed");
		assertEquals("", Device.shown());
		assertEquals(Liquidas_Main.HUDMode_InGame, AthenaCore.hudMode);
		assertEquals(MenuInterface.SingleplayerMode_TimedSurvival, AthenaCore.singlePlayerMode);
		assertTrue(AthenaCore.started);
	}

	@Test
	public void endlessIsLockedInLiteAndVariantButtonsStartEndlessSurvival() {
		Device.step("button_start_endless");
		assertEquals("menu_unlock", Device.shown());
		// Stepping on the unlock overlay itself dismisses it and returns to the main menu.
		Device.step("menu_unlock");
		assertEquals("menu_main", Device.shown());
		assertFalse(AthenaCore.started);

		// The variant buttons start endless survival even though the plain endless button leads to
		// the lock screen.
		Device.step("button_var_on");
		assertTrue(AthenaCore.variants);
		assertEquals(MenuInterface.SingleplayerMode_EndlessSurvival, AthenaCore.singlePlayerMode);
		assertTrue(AthenaCore.started);
		Device.step("button_var_off");
		assertFalse(AthenaCore.variants);
	}

	@Test
	public void highScoresShowEngineTablesAndReturn() {
		record(0, 1234, "ANNA");
		Device.step("button_high_scores");
		assertEquals("menu_high_score", Device.shown());
		assertTrue(AthenaCore.experienceHidden);
		// score_text3 lists records from 0 upward. The empty record 1 shows as score 0 with an
		// empty name, which explains "1234\n0\n" and "ANNA\n\n".
		assertTrue(Device.text(R.id.score_text3).startsWith("1234\n0\n"));
		assertTrue(Device.text(R.id.score_text3_name).startsWith("ANNA\n\n"));
		Device.step("button_main_menu2");
		assertEquals("menu_main", Device.shown());
		assertFalse(AthenaCore.experienceHidden);
	}

	@Test
	public void scoreTablesFillViewsInReverseWithUnsignedBytesAndNamesEndingAtZero() {
		// 0xC8C8 has bytes that are negative as signed Java bytes, so only unsigned reading gives
		// 51400. The zero byte in "BO\0JUNK" must end the displayed name.
		record(20, 0xC8C8, "BO\0JUNK");
		// 0x80000001 is a negative int, so the expected text is Integer.toString of it,
		// -2147483647.
		record(59, 0x80000001, "ZOE");
		Device.step("button_high_scores");
		// Records 20 to 39 fill score_text2 and records 40 to 59 fill score_text1, 20 rows each.
		// Names are split with -1 so trailing empty names keep their rows.
		String[] table2 = Device.text(R.id.score_text2).split("\n"), names2 = Device.text(R.id.score_text2_name).split("\n", -1);
		String[] table3 = Device.text(R.id.score_text1).split("\n"), names3 = Device.text(R.id.score_text1_name).split("\n", -1);
		assertEquals(20, table2.length);
		assertEquals("51400", table2[0]);
		assertEquals("BO", names2[0]);
		assertEquals(Integer.toString(0x80000001), table3[19]);
		assertEquals("ZOE", names3[19]);
	}

	@Test
	public void nameEntryOpensAfterRankedGameAndOkHandsNameToEngine() {
		Device.step("button_start_timed");
		// Place 3 in the table opens name entry after a timed game.
		endGame(3);
		assertEquals("menu_name_entry", Device.shown());
		Device.step("name_box=ZED");
		Device.step("button_name_ok");
		assertEquals("menu_main", Device.shown());
		assertEquals("ZED", name(3));
		Device.step("button_high_scores");
		// The handed name shows in row 3 of the first table.
		assertEquals("ZED", Device.text(R.id.score_text3_name).split("\n")[3]);
	}

	@Test
	public void cancelHandsNoNameAndStoryGameOpensNoNameScreen() {
		Device.step("button_start_timed");
		endGame(0);
		Device.step("name_box=ZED");
		Device.step("button_name_cancel");
		assertEquals("menu_main", Device.shown());
		assertEquals("", name(0));

		Device.step("button_start_story");
		Device.step("button_easy");
		endGame(0);
		// A story game that ends with a ranked score still returns straight to the main menu, with
		// no name screen.
		assertEquals("menu_main", Device.shown());
	}

	@Test
	public void nameOfSixteenIsHandedWholeAndEmptyNameHandsZeroLength() {
		// The index is set directly, so name entry can be used without playing a game.
		AthenaCore.lastScoreIndex = 0;
		// 17 letters are typed, but only the first 16 are expected in the record.
		Device.step("name_box=ABCDEFGHIJKLMNOPQ");
		Device.step("button_name_ok");
		assertEquals("ABCDEFGHIJKLMNOP", name(0));
		Device.step("name_box=");
		Device.step("button_name_ok");
		assertEquals("", name(0));
		// The empty name writes only a terminator at the name's first byte; the 'B' left after it
		// from the earlier name shows that nothing else was written.
		assertEquals('B', AthenaCore.scores[AthenaCore.SCORE_NAME_OFFSET + 1]);
	}

	@Test
	public void creditsOpenAndReturnHidingAndShowingExperience() {
		Device.step("button_credits");
		assertEquals("menu_credits", Device.shown());
		assertTrue(AthenaCore.experienceHidden);
		Device.step("button_main_menu3");
		assertEquals("menu_main", Device.shown());
		assertFalse(AthenaCore.experienceHidden);
	}

	@Test
	public void backDuringPlayPausesAndResumeRestoresHudAndLevelBackground() {
		Device.step("button_start_story");
		Device.step("button_easy");
		AthenaCore.hudMode = Liquidas_Main.HUDMode_InGame;
		// Set beforehand so the check after resume proves the level background was restored.
		AthenaCore.titleBackground = true;
		Device.step("back");
		assertEquals("menu_pause", Device.shown());
		assertTrue(AthenaCore.paused && AthenaCore.hudPaused);
		// The HUD mode is changed while paused, so resume must set InGame itself instead of
		// keeping the old value.
		AthenaCore.hudMode = Liquidas_Main.HUDMode_Menu;
		Device.step("button_resume");
		assertEquals("", Device.shown());
		assertEquals(Liquidas_Main.HUDMode_InGame, AthenaCore.hudMode);
		assertFalse(AthenaCore.paused || AthenaCore.hudPaused || AthenaCore.titleBackground);
	}

	@Test
	public void activityPauseAndLowBatteryShowPauseMenuWithResumeMovedInOnce() {
		Device.step("button_start_timed");
		Device.controller.pause();
		// The pause menu appears only after the looper runs.
		Device.idle(0);
		assertEquals("menu_pause", Device.shown());
		assertTrue(AthenaCore.paused);
		Device.controller.resume();
		// The pause menu reached this way is left through button_resume_sp.
		Device.step("button_resume_sp");
		assertEquals("", Device.shown());

		Device.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		Device.idle(0);
		assertEquals("menu_pause", Device.shown());
		ViewGroup pause = (ViewGroup) Device.activity.findViewById(R.id.menu_pause);
		// After two pauses, the resume button sits at child 1 and the count stays at 3, so it was
		// moved into the pause menu only once.
		assertSame(Device.activity.findViewById(R.id.button_resume), pause.getChildAt(1));
		assertEquals(3, pause.getChildCount());
	}

	@Test
	public void pauseMenuMainMenuGoesToMenuWithTitleBackground() {
		Device.step("button_start_timed");
		Device.step("back");
		Device.step("button_main_menu");
		assertEquals("menu_main", Device.shown());
		assertEquals(Liquidas_Main.HUDMode_Menu, AthenaCore.hudMode);
		assertTrue(AthenaCore.titleBackground);
	}

	@Test
	public void backFromOverlayReturnsToMenuAndFromMenuLeavesApp() {
		Device.step("button_start_story");
		Device.step("back");
		assertEquals("menu_main", Device.shown());
		assertFalse(Device.activity.isFinishing());
		// Back on the main menu finishes the activity; back from an overlay does not.
		Device.step("back");
		assertTrue(Device.activity.isFinishing());
	}

	@Test
	public void backFromEachOverlayReturnsToMainMenu() {
		for (int overlay : new int[] {R.id.menu_endless, R.id.menu_high_score, R.id.menu_credits, R.id.menu_unlock, R.id.menu_pause}) {
			AthenaCore.experienceHidden = true;
			AthenaCore.titleBackground = false;
			// Each overlay is made visible directly, without the button that would normally open
			// it.
			Device.activity.findViewById(R.id.menu_main).setVisibility(View.INVISIBLE);
			Device.activity.findViewById(overlay).setVisibility(View.VISIBLE);
			Device.step("back");
			assertEquals("menu_main", Device.shown());
			// Only the high-score and credits screens show the experience again, and only the
			// pause menu switches to the title background.
			assertEquals(overlay == R.id.menu_high_score || overlay == R.id.menu_credits, !AthenaCore.experienceHidden);
			assertEquals(overlay == R.id.menu_pause, AthenaCore.titleBackground);
		}
	}

	@Test
	public void backOnWorldMapReturnsStraightToMainMenu() {
		Device.step("button_start_story");
		Device.step("button_hard");
		// Set so the check below proves that going back from the world map clears it.
		AthenaCore.experienceHidden = true;
		Device.step("back");
		assertEquals("menu_main", Device.shown());
		assertEquals(Liquidas_Main.HUDMode_Menu, AthenaCore.hudMode);
		assertTrue(AthenaCore.hudPaused && AthenaCore.titleBackground);
		assertFalse(AthenaCore.experienceHidden);
	}

	@Test
	public void touchesReachEngineOnlyWhileNoMenuShows() {
		// A touch while the menu covers the game is not recorded.
		Device.step("touch=5:6");
		assertTrue(AthenaCore.touches.isEmpty());
		Device.step("button_start_timed");
		Device.touch(android.view.MotionEvent.ACTION_DOWN, 5, 6);
		Device.touch(android.view.MotionEvent.ACTION_MOVE, 7, 8);
		Device.touch(android.view.MotionEvent.ACTION_UP, 7, 8);
		// The Surface shadow records each touch as its kind plus the float coordinates.
		assertEquals(List.of("down 5.0,6.0", "move 7.0,8.0", "up 7.0,8.0"), AthenaCore.touches);
		Device.step("back");
		Device.step("touch=5:6");
		// Back shows the pause menu, so the later touch adds nothing to the three.
		assertEquals(3, AthenaCore.touches.size());
	}
}
