/*
 * Stand-in for Athena_Core, the native game engine and renderer that Liquidas_Main loads. That
 * library is not part of this code and is not rebuilt: these Robolectric shadows take the place of
 * the native methods of the seven classes that declare them (robolectric.properties registers them
 * and instruments the app's package, where System.loadLibrary is a no-op).
 *
 * The stand-in keeps in plain static fields what the Java side hands it and hands back what the
 * Java side reads. What only the real engine decides (a game ending, the new score's place in the
 * table, the sounds and the music track to play) are plain fields that a test or a run sets. It
 * holds no game rules. Shadows registered this way are not reset between tests: call reset().
 */
package athena;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import selberel.android.liquidasLite.ScoreManager;

public class AthenaCore {
	public static final int SCORE_RECORD_SIZE = 80;
	public static final int SCORE_NAME_OFFSET = 20;

	// Handed in by the Java side
	public static boolean initialised, started, destroyed, paused, graphicsInitialised;
	public static int hudMode, difficulty, menu, gameMode, singlePlayerMode;
	public static boolean hudPaused, titleBackground, experienceHidden, variants;
	public static long frameTime;
	public static byte[][] acts;
	public static Map<Integer, Integer> textures;
	public static Map<Integer, int[]> meshes;
	public static int[] animation;
	public static int width, height, framesRendered;
	public static List<String> touches;
	public static byte[] scores;
	public static boolean scoreUpdate;

	// Decided by the real engine: a test or a run sets these
	public static boolean goBackToMainMenu;
	public static int lastScoreIndex;
	public static List<Integer> soundQueue;
	public static int musicTrack;

	public static void reset() {
		initialised = started = destroyed = paused = graphicsInitialised = false;
		hudMode = difficulty = menu = gameMode = singlePlayerMode = 0;
		hudPaused = titleBackground = experienceHidden = variants = false;
		frameTime = 0;
		acts = new byte[3][];
		textures = new HashMap<>();
		meshes = new HashMap<>();
		animation = null;
		width = height = framesRendered = 0;
		touches = new ArrayList<>();
		scores = new byte[ScoreManager.MAX_INI_SIZE];
		scoreUpdate = false;
		goBackToMainMenu = false;
		lastScoreIndex = -1;
		soundQueue = new ArrayList<>();
		musicTrack = -1;
	}

	static {
		reset();
	}

	@Implements(className = "selberel.android.liquidasLite.GameInterface")
	public static class Game {
		@Implementation protected void InitGame() { initialised = true; }
		@Implementation protected void StartGame() { started = true; }
		@Implementation protected void nativeDestroyGame() { destroyed = true; }
		@Implementation protected void GameUpdate(long time, boolean pause) { frameTime = time; }
		@Implementation protected void nativePause(boolean pause) { paused = pause; }
		@Implementation protected int nativeGetHudMode() { return hudMode; }
		@Implementation protected void nativeSetHudMode(int mode) { hudMode = mode; }
		@Implementation protected void nativeHudPause() { hudPaused = true; }
		@Implementation protected void nativeHudUnPause() { hudPaused = false; }
		@Implementation protected void nativeChangeToTitleBackground() { titleBackground = true; }
		@Implementation protected void nativeChangeToLevelBackground() { titleBackground = false; }
		@Implementation protected void nativeSetDifficulty(int value) { difficulty = value; }
		@Implementation protected void nativeSetExperienceHide(boolean hide) { experienceHidden = hide; }

		@Implementation
		protected static void GetGoBackToMainMenu(byte[] goBack) {
			goBack[0] = (byte) (goBackToMainMenu ? 1 : 0);
			goBackToMainMenu = false;
		}

		@Implementation protected static int GetLastScoreIndexNative() { return lastScoreIndex; }

		@Implementation
		protected static void SetLastScoreNameNative(byte[] name, int length) {
			if (lastScoreIndex < 0) return;
			int at = lastScoreIndex * SCORE_RECORD_SIZE + SCORE_NAME_OFFSET;
			System.arraycopy(name, 0, scores, at, length);
			scores[at + length] = 0;
			scoreUpdate = true;
		}
	}

	@Implements(className = "selberel.android.liquidasLite.MenuInterface")
	public static class Menu {
		@Implementation protected void SetCurMenu(int value) { menu = value; }
		@Implementation protected void SetCurGameMode(int value) { gameMode = value; }
		@Implementation protected void SetSPGameMode(int value) { singlePlayerMode = value; }
		@Implementation protected boolean SetEndlessVariants(boolean enabled) { return variants = enabled; }
	}

	@Implements(className = "selberel.android.liquidasLite.ScoreManager")
	public static class Scores {
		@Implementation
		protected static void SetScoreBuffer(byte[] file, int len) {
			if (len > 0) System.arraycopy(file, 0, scores, 0, len);
		}

		@Implementation
		protected static void GetScoreBuffer(byte[] file) {
			System.arraycopy(scores, 0, file, 0, ScoreManager.MAX_INI_SIZE);
		}

		@Implementation
		protected static void GetScoreUpdate(byte[] flag) {
			flag[0] = (byte) (scoreUpdate ? 1 : 0);
			scoreUpdate = false;
		}
	}

	@Implements(className = "selberel.android.liquidasLite.ActCollectionLoader")
	public static class Acts {
		@Implementation
		protected static void SetActFileBuffer(byte[] buffer, int size, int difficulty) {
			acts[difficulty] = Arrays.copyOf(buffer, Math.max(size, 0));
		}
	}

	@Implements(className = "selberel.android.liquidasLite.SoundManager")
	public static class Sound {
		@Implementation
		protected void GetSoundQueue(byte[] queue) {
			IntBuffer slots = ByteBuffer.wrap(queue).order(ByteOrder.nativeOrder()).asIntBuffer();
			for (int i = 0; i < slots.capacity(); i++)
				slots.put(i, i < soundQueue.size() ? soundQueue.get(i) : -1);
			soundQueue.clear();
		}

		@Implementation
		protected int GetMusicQueue() {
			int track = musicTrack;
			musicTrack = -1;
			return track;
		}
	}

	@Implements(className = "selberel.android.liquidasLite.LiquidasRenderer")
	public static class Renderer {
		@Implementation protected static void nativeInitGraphics() { graphicsInitialised = true; }
		@Implementation protected static void nativeAddTexture(int slot, int name) { textures.put(slot, name); }
		@Implementation protected static void nativeAddSpriteAnimation(int id, int[] frames) { animation = frames.clone(); }

		@Implementation
		protected static void nativeCreateMesh(int id, byte[] vbo, byte[] ibo, int texture) {
			meshes.put(id, new int[] {vbo.length, ibo.length, texture});
		}

		@Implementation protected static void nativeFakeResize(int w, int h) { width = w; height = h; }
		@Implementation protected static void nativeResize(int w, int h) { width = w; height = h; }
		@Implementation protected static void nativeRender() { framesRendered++; }
	}

	@Implements(className = "selberel.android.liquidasLite.LiquidasRendererSurfaceView")
	public static class Surface extends ShadowGLSurfaceView {
		@Implementation protected void touchDown(float x, float y) { touches.add("down " + x + "," + y); }
		@Implementation protected void touchMove(float x, float y) { touches.add("move " + x + "," + y); }
		@Implementation protected void touchUp(float x, float y) { touches.add("up " + x + "," + y); }
	}
}
