/*
 * Robolectric tests of start-up. They cover the order of splash screen, game view and asset
 * loading, and act files reaching the engine whole. They also check what the first surface hands
 * to AthenaCore: textures by slot, meshes, the sprite animation, init flags and saved scores. The
 * last tests cover a recreated surface and frames drawn before initialisation.
 */
package selberel.android.liquidasLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import athena.AthenaCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsSplashOverMenuThenMakesGameViewAndLoadsMeshesSoundsAndActs() {
		Liquidas_Main activity = Device.start();
		ViewGroup base = (ViewGroup) activity.findViewById(R.id.base_screen);
		View splash = activity.findViewById(R.id.splash_screen);
		// Both screens are visible, and the splash screen, as the last child, is drawn on top.
		assertEquals("menu_main splash_screen", Device.shown());
		assertSame(splash, base.getChildAt(base.getChildCount() - 1));
		// The game view with id 21 does not exist until the looper has run.
		assertNull(activity.findViewById(21));

		Device.idle(100);
		LiquidasRendererSurfaceView view = (LiquidasRendererSurfaceView) activity.findViewById(21);
		assertNotNull(view);
		// The splash screen stays on top after the game view is added.
		assertSame(splash, base.getChildAt(base.getChildCount() - 1));
		assertEquals(6, view.mAssets.meshes.length);
		assertEquals(4, view.mAssets.getMeshByName("Star.ufx").nVertices);
		assertNotNull(view.GetSoundMan().sounds);
		assertTrue(shadowOf(view.GetSoundMan().mp).isReallyPlaying());
		assertEquals(R.raw.autumnloop, shadowOf(view.GetSoundMan().mp).getSourceResId());
		// Each of the three difficulty slots receives the same act bytes.
		for (byte[] acts : AthenaCore.acts)
			assertEquals("[ActCollection]\n", new String(acts));
	}

	@Test
	public void actCollectionDeliveredInChunksReachesTheEngineWhole() throws IOException {
		byte[] act = "[ActCollection]\nActs=3\n".getBytes();
		// The stream hands over at most five bytes per read, so the loader must collect every
		// piece before handing difficulty 2 its bytes.
		ActCollectionLoader.LoadActCollection(UFFLoaderTest.chunked(act), 2);
		assertArrayEquals(act, AthenaCore.acts[2]);
	}

	@Test
	public void surfaceRegistersTexturesAndMeshesInitialisesGameLoadsScoresAndHidesSplash() throws IOException {
		Liquidas_Main activity = Device.launch();
		byte[] saved = new byte[ScoreManager.MAX_INI_SIZE];
		// Byte 4 is the low byte of record 0's little-endian score, so the saved score reads as
		// 42.
		saved[4] = 42;
		System.arraycopy("ANNA".getBytes(), 0, saved, AthenaCore.SCORE_NAME_OFFSET, 4);
		try (FileOutputStream out = activity.openFileOutput("score_manager_data", Context.MODE_PRIVATE)) {
			out.write(saved);
		}
		Device.surface();

		Assets assets = Device.view.mAssets;
		// Keys are engine texture slots; values are the names the asset loader registered.
		assertEquals(assets.getTextureByName("Blue.png"), (int) AthenaCore.textures.get(20));
		assertEquals(assets.getTextureByName("WaterPillar_top.png"), (int) AthenaCore.textures.get(83));
		assertEquals(Set.of(0, 2, 3, 4), AthenaCore.meshes.keySet());
		// 4 vertices of 32 bytes, eight floats each, and 6 two-byte indices, with the mesh's
		// texture name.
		assertArrayEquals(new int[] {4 * 32, 6 * 2, assets.getTextureByName("MantaT_android.png")}, AthenaCore.meshes.get(3));
		assertEquals(64, AthenaCore.animation.length);
		// The animation array has 64 entries, with this texture at entry 62 and 50 at entry 63.
		assertEquals(assets.getTextureByName("Leaf32.png"), AthenaCore.animation[62]);
		assertEquals(50, AthenaCore.animation[63]);
		assertTrue(AthenaCore.graphicsInitialised);
		assertTrue(AthenaCore.initialised);
		assertEquals(2, AthenaCore.menu);
		// The saved file is handed whole to SetScoreBuffer.
		assertArrayEquals(saved, AthenaCore.scores);
		assertEquals("menu_main", Device.shown());
		Device.step("button_high_scores");
		assertEquals("ANNA", Device.text(R.id.score_text3_name).split("\n")[0]);
	}

	@Test
	public void firstStartWithoutScoreFileStillInitialisesGame() {
		Liquidas_Main activity = Device.launch();
		Device.surface();
		// The first start writes no score file, yet the menu manager still exists.
		assertFalse(new File(activity.getFilesDir(), "score_manager_data").exists());
		assertNotNull(Device.view.GetGameMan().MenuMan);
		assertEquals("menu_main", Device.shown());
	}

	@Test
	public void recreatedSurfaceRegistersTexturesAgainWithoutNewMeshesOrGame() {
		Device.launch();
		Device.surface();
		// Cleared so only what the second surface hands in remains.
		AthenaCore.textures.clear();
		AthenaCore.meshes.clear();
		AthenaCore.initialised = AthenaCore.graphicsInitialised = false;
		Device.surface();
		assertEquals(Device.view.mAssets.getTextureByName("clown_fish_2.png"), (int) AthenaCore.textures.get(1));
		assertEquals(Device.view.mAssets.getTextureByName("bubble.png"), (int) AthenaCore.textures.get(0));
		// A second surface registers textures and initialises graphics again, but creates no
		// meshes and does not call InitGame.
		assertTrue(AthenaCore.meshes.isEmpty());
		assertTrue(AthenaCore.graphicsInitialised);
		assertFalse(AthenaCore.initialised);
	}

	@Test
	public void frameBeforeInitialisationRendersNothing() {
		Device.launch();
		// No surface yet, so the frame does not reach nativeRender.
		Device.frame();
		assertEquals(0, AthenaCore.framesRendered);
		Device.surface();
		// The surface itself renders the first frame.
		assertEquals(1, AthenaCore.framesRendered);
	}
}
