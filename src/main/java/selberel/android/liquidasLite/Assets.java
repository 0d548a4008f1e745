/*
 * Loads a game's meshes, sounds, act collections and textures from the Android asset folders. Each
 * kind is kept in an array indexed by the file's position in the folder listing, plus a map from
 * file name to that index. Loading runs in two phases: OnViewLoad needs only a Context and handles
 * meshes, sounds and acts, and OnRendererLoad needs a GL10 and handles textures. After each phase
 * a Map method fills the static AssetIDs fields with indices looked up by file name, and callers
 * pass those indices to getTexture, getMesh or getSound. Both phases advance loadPercentage, which
 * getLoadPercentage exposes for progress display.
 */
package selberel.android.liquidasLite;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import selberel.android.liquidasLite.UFFLoader.UffMesh;

/**
 * The loaded arrays and name maps belong to the instance, but the AssetIDs fields are static and
 * shared, so whichever instance ran its Map methods last decides their values.
 */
public class Assets
{
	/**
	 * Nested static class that holds constants to all our assets
	 */
	public static class AssetIDs{
		/**
		 * Fixed final indices 0 to 90, set as literals in the code rather than looked up from file
		 * names like the Textures, Meshes and Sounds groups.
		 */
		public static class NativeMeshes{
			static final int BUBBLE = 0,
			                 CLOWN_FISH = 1,
			                 DOLPHIN = 2,
			                 RAY = 3,
			                 SHARK = 4,
			                 PLANE = 5,
			                 SEA_FLOOR = 6,
			                 SEA_BG = 7,
			                 PLATE_1 = 8,
			                 PLATE_2 = 9,
			                 PLATE_3 = 10,
			                 PLATE_4 = 11,
			                 PLATE_5 = 12,
			                 PLATE_6 = 13,
			                 PLATE_7 = 14,
			                 PLATE_8 = 15,
			                 PLATE_9 = 16,
			                 PLATE_10 = 17,
			                 PLATE_11 = 18,
			                 PLATE_12 = 19,
			                 BLUE_CELL = 20,
			                 GREEN_CELL = 21,
			                 PURPLE_CELL = 22,
			                 RED_CELL = 23,
			                 BOMB_CELL = 24,
			                 BLUE_BOMB_CELL = 25,
			                 GREEN_BOMB_CELL = 26,
			                 PURPLE_BOMB_CELL = 27,
			                 RED_BOMB_CELL = 28,
			                 BLUE_ICE_CELL = 29,
			                 GREEN_ICE_CELL = 30,
			                 PURPLE_ICE_CELL = 31,
			                 RED_ICE_CELL = 32,
			                 BLUE_BOTTOM_CELL = 33,
			                 GREEN_BOTTOM_CELL = 34,
			                 PURPLE_BOTTOM_CELL = 35,
			                 RED_BOTTOM_CELL = 36,
			                 SEQUENCE_CELL_1 = 37,
			                 SEQUENCE_CELL_2 = 38,
			                 SEQUENCE_CELL_3 = 39,
			                 SEQUENCE_CELL_4 = 40,
			                 DUAL_CELL = 41,
			                 DEAD_CELL = 42,
			                 CHARGE_CELL = 43,
			                 WORLD_MAP = 44,
			                 WORLD_MAP_CHAR = 45,
			                 WORLD_MAP_LOCK = 46,
			                 WORLD_MAP_SUB = 47,
			                 WORLD_MAP_SUB_COMPLETE = 48,
			                 WORLD_MAP_SUB_NOTCOMPLETE = 49,
			                 HUD_LEVELCOMPLETE = 50,
			                 HUD_GAMEOVER = 51,
			                 HUD_SPEEDUP = 52,
			                 HUD_ROWIZONTAL = 53,
			                 HUD_SQUARED = 54,
			                 HUD_RINGO = 55,
			                 HUD_SCORE = 56,
			                 HUD_CLOCK = 57,
			                 HUD_COMBO = 58,
			                 HUD_POWERUPWHEEL = 59,
			                 HUD_POWERUPICON1 = 60,
			                 HUD_POWERUPICON2 = 61,
			                 HUD_POWERUPICON3 = 62,
			                 HUD_POWERUPICON4 = 63,
			                 HUD_POWERUPICON5 = 64,
			                 HUD_POWERUPICON6 = 65,
			                 HUD_POWERUPICON7 = 66,
			                 HUD_PROGRESSBAR = 67,
			                 HUD_PROGRESSFILL = 68,
			                 HUD_EXPERIENCEBAR = 69,
			                 HUD_EXPERIENCEFILL = 70,
			                 HUD_BUTTON = 71,
			                 BACKGROUND_FOREST_WATERFALL = 72,
			                 BACKGROUND_WATERFALL = 73,
			                 BACKGROUND_WATERFALL2 = 74,
			                 BACKGROUND_ROAD = 75,
			                 BACKGROUND_FOREST_RAYS = 76,
			                 BACKGROUND_BROOK = 77,
			                 BACKGROUND_AUTUMN = 78,
			                 BACKGROUND_TREES = 79,
			                 BACKGROUND_TITLE = 80,
			                 BACKGROUND_MAIN = 81,
							 FISH_FIRE = 82,
							 WATERFALL = 83,
							 LEAF_ANIM = 84,
							 BUBBLE_PARTICLE = 85,
							 FONT_ARGOS = 86,
							 SPARKLE_PARTICLE = 87,
							 ROCK_PARTICLE = 88,
							 ICE_PARTICLE = 89,
							 FIRE_PARTICLE = 90;
		}
		public static class Textures{
			/**
			 * Each field stays -1 until MapTextureConsts gives it the array index of its file; a
			 * field that method never assigns keeps -1. The values are positions in the textures
			 * array, not GL texture names, so pass them to getTexture.
			 */
			static int CLOWN_FISH = -1,
			                 SEA_FLOOR = -1,
			                 DOLPHIN = -1,
			                 SHARK = -1,
			                 RAY = -1,
			                 BUBBLE = -1,
			                 BLUE_CELL = -1,
			                 GREEN_CELL = -1,
			                 PURPLE_CELL = -1,
			                 RED_CELL = -1,
			                 BLUE_BOMB_CELL = -1,
			                 GREEN_BOMB_CELL = -1,
			                 PURPLE_BOMB_CELL = -1,
			                 RED_BOMB_CELL = -1,
			                 BOMB_CELL = -1,
			                 SEA_BG = -1,
			                 PLATE_1 = -1,
			                 PLATE_2 = -1,
			                 PLATE_3 = -1,
			                 PLATE_4 = -1,
			                 PLATE_5 = -1,
			                 PLATE_6 = -1,
			                 PLATE_7 = -1,
			                 PLATE_8 = -1,
			                 PLATE_9 = -1,
			                 PLATE_10 = -1,
			                 PLATE_11 = -1,
			                 PLATE_12 = -1,
			                 BLUE_ICE_CELL = -1,
			                 GREEN_ICE_CELL = -1,
			                 PURPLE_ICE_CELL = -1,
			                 RED_ICE_CELL = -1,
			                 BLUE_BOTTOM_CELL = -1,
			                 GREEN_BOTTOM_CELL = -1,
			                 PURPLE_BOTTOM_CELL = -1,
			                 RED_BOTTOM_CELL = -1,
			                 SEQUENCE_CELL_1 = -1,
			                 SEQUENCE_CELL_2 = -1,
			                 SEQUENCE_CELL_3 = -1,
			                 SEQUENCE_CELL_4 = -1,
			                 DUAL_CELL = -1,
			                 DEAD_CELL = -1,
			                 CHARGE_CELL = -1,
			                 WORLD_MAP = -1,
			                 WORLD_MAP_CHAR = -1,
			                 WORLD_MAP_LOCK = -1,
			                 WORLD_MAP_SUB = -1,
			                 WORLD_MAP_SUB_COMPLETE = -1,
			                 WORLD_MAP_SUB_NOTCOMPLETE = -1,
			                 HUD_LEVELCOMPLETE = -1,
			                 HUD_GAMEOVER = -1,
			                 HUD_SPEEDUP = -1,
			                 HUD_ROWIZONTAL = -1,
			                 HUD_SQUARED = -1,
			                 HUD_RINGO = -1,
			                 HUD_SCORE = -1,
			                 HUD_CLOCK = -1,
			                 HUD_COMBO = -1,
			                 HUD_POWERUPWHEEL = -1,
			                 HUD_POWERUPICON1 = -1,
			                 HUD_POWERUPICON2 = -1,
			                 HUD_POWERUPICON3 = -1,
			                 HUD_POWERUPICON4 = -1,
			                 HUD_POWERUPICON5 = -1,
			                 HUD_POWERUPICON6 = -1,
			                 HUD_POWERUPICON7 = -1,
			                 HUD_PROGRESSBAR = -1,
			                 HUD_PROGRESSFILL = -1,
			                 HUD_EXPERIENCEBAR = -1,
			                 HUD_EXPERIENCEFILL = -1,
			                 HUD_BUTTON = -1,
			                 BACKGROUND_FOREST_WATERFALL = -1,
			                 BACKGROUND_WATERFALL = -1,
			                 BACKGROUND_WATERFALL2 = -1,
			                 BACKGROUND_ROAD = -1,
			                 BACKGROUND_FOREST_RAYS = -1,
			                 BACKGROUND_BROOK = -1,
			                 BACKGROUND_AUTUMN = -1,
			                 BACKGROUND_TREES = -1,
			                 BACKGROUND_TITLE = -1,
			                 BACKGROUND_MAIN = -1,
			                 BUBBLE_PARTICLE = -1,
			                 FONT_ARGOS = -1,
			                 SPARKLE_PARTICLE = -1,
			                 ROCK_PARTICLE = -1,
			                 ICE_PARTICLE = -1,
			                 FIRE_PARTICLE = -1,
					         LEAF_PARTICLE = -1;
		}
		public static class NativeSounds{
			/**
			 * Native sound numbers 0 to 6, used as indices into NativeToID so that getSoundNative
			 * can translate them to a position in the sounds array.
			 */
			static final int BUBBLE = 0,
							FISH_SHOOT = 1,
							DOLPHIN_SHOOT = 2,
							SHARK_SHOOT = 3,
							MANTA_SHOOT = 4,
							MISS = 5,
							DOLPHIN2_SHOOT = 6;
		}
		public static class Sounds{
			/**
			 * Each stays -1 until MapNonTextureConsts stores the position of the named .wav file
			 * in the sounds listing.
			 */
			static int BUBBLE = -1,
					FISH_SHOOT = -1,
					DOLPHIN_SHOOT = -1,
					SHARK_SHOOT = -1,
					MANTA_SHOOT = -1,
					MISS = -1,
					DOLPHIN2_SHOOT = -1;
		}
		public static class Meshes{
			/**
			 * Each stays -1 until MapNonTextureConsts sets it to the meshes-array index of the
			 * named .ufx file.
			 */
			static int CLOWN_FISH = -1,
			                 DOLPHIN = -1,
			                 BUBBLE = -1,
			                 PLANE = -1,
			                 SHARK = -1,
			                 RAY = -1;
		}
		public static class Animations{
		}
	}

	/**
	 * Creates a mapping of the mesh and sound id's from the various loaded file names,
	 * and maps the native sound indices to the loaded sound id's.
	 */
	void MapNonTextureConsts(){
		// Each lookup unboxes an Integer from a name map, so a name absent from the folder
		// listing, or maps left empty by a failed loader, makes the call throw
		// NullPointerException; this method therefore has to run after LoadMeshes and LoadSounds.
		AssetIDs.Meshes.CLOWN_FISH = getMeshID("clown_fish_low.ufx");
		AssetIDs.Meshes.DOLPHIN = getMeshID("Star.ufx");
		AssetIDs.Meshes.BUBBLE = getMeshID("cancer_blue_low.ufx");
		AssetIDs.Meshes.SHARK = getMeshID("tigerShark_low.ufx");
		AssetIDs.Meshes.RAY = getMeshID("mantaRay_low.ufx");
		AssetIDs.Meshes.PLANE = getMeshID("tQuad.ufx");

		// The stored value is the file's position in the sounds listing, not the SoundManager id;
		// getSound turns that position into the id.
		AssetIDs.Sounds.BUBBLE = getSoundID("Bubbles_3.wav");
	// NativeToID is as long as the number of files in the sounds folder, so indexing it with
	// native numbers up to 6 needs at least seven files there, or ArrayIndexOutOfBoundsException
	// is thrown.
	NativeToID[AssetIDs.NativeSounds.BUBBLE] = AssetIDs.Sounds.BUBBLE;
		AssetIDs.Sounds.FISH_SHOOT = getSoundID("Pu_Fish_Shot.wav");
	NativeToID[AssetIDs.NativeSounds.FISH_SHOOT] = AssetIDs.Sounds.FISH_SHOOT;
		AssetIDs.Sounds.DOLPHIN_SHOOT = getSoundID("Pu_Dolphin_Shot.wav");
	NativeToID[AssetIDs.NativeSounds.DOLPHIN_SHOOT] = AssetIDs.Sounds.DOLPHIN_SHOOT;
		AssetIDs.Sounds.SHARK_SHOOT= getSoundID("Pu_Shark_Shot.wav");
	NativeToID[AssetIDs.NativeSounds.SHARK_SHOOT] = AssetIDs.Sounds.SHARK_SHOOT;
		AssetIDs.Sounds.MANTA_SHOOT = getSoundID("Pu_Manta_Ray_Shot.wav");
	NativeToID[AssetIDs.NativeSounds.MANTA_SHOOT] = AssetIDs.Sounds.MANTA_SHOOT;
		AssetIDs.Sounds.MISS = getSoundID("Note_Gb3.wav");
	NativeToID[AssetIDs.NativeSounds.MISS] = AssetIDs.Sounds.MISS;
		AssetIDs.Sounds.DOLPHIN2_SHOOT = getSoundID("Chimes.wav");
	NativeToID[AssetIDs.NativeSounds.DOLPHIN2_SHOOT] = AssetIDs.Sounds.DOLPHIN2_SHOOT;
	}

	/**
	 * Creates a mapping of the texture id's from the various loaded texture names.
	 * Allows easy generic mapping (not using the indexers of the array directly)
	 */
	void MapTextureConsts(){
		// Has to run after LoadTextures, since getTextureID reads TextureNameToID, which
		// LoadTextures clears and refills. For example, a file listed third gets 2, and
		// getTexture(2) returns its GL texture name.
		AssetIDs.Textures.CLOWN_FISH = getTextureID("clown_fish_2.png");
		// SEA_BG and BACKGROUND_TREES both name Trees.png, so they receive the same index and
		// share one loaded texture.
		AssetIDs.Textures.SEA_BG = getTextureID("Trees.png");
		AssetIDs.Textures.DOLPHIN = getTextureID("Star.png");
				AssetIDs.Textures.BUBBLE = getTextureID("bubble.png");
		AssetIDs.Textures.SHARK = getTextureID("LeoparT_android.png");
				AssetIDs.Textures.RAY = getTextureID("MantaT_android.png");
				AssetIDs.Textures.BLUE_CELL = getTextureID("Blue.png");
				AssetIDs.Textures.GREEN_CELL = getTextureID("Green.png");
				AssetIDs.Textures.PURPLE_CELL = getTextureID("Purple.png");
				AssetIDs.Textures.RED_CELL = getTextureID("Red.png");
				AssetIDs.Textures.BOMB_CELL = getTextureID("Bomb.png");
				AssetIDs.Textures.BLUE_BOMB_CELL = getTextureID("Bomb_Blue.png");
				AssetIDs.Textures.GREEN_BOMB_CELL = getTextureID("Bomb_Green.png");
				AssetIDs.Textures.PURPLE_BOMB_CELL = getTextureID("Bomb_Purple.png");
				AssetIDs.Textures.RED_BOMB_CELL = getTextureID("Bomb_Red.png");
				AssetIDs.Textures.BLUE_ICE_CELL = getTextureID("Ice_Blue.png");
				AssetIDs.Textures.GREEN_ICE_CELL = getTextureID("Ice_Green.png");
				AssetIDs.Textures.PURPLE_ICE_CELL = getTextureID("Ice_Purple.png");
				AssetIDs.Textures.RED_ICE_CELL = getTextureID("Ice_Red.png");
				AssetIDs.Textures.BLUE_BOTTOM_CELL = getTextureID("Bottom_Blue.png");
				AssetIDs.Textures.GREEN_BOTTOM_CELL = getTextureID("Bottom_Green.png");
				AssetIDs.Textures.PURPLE_BOTTOM_CELL = getTextureID("Bottom_Purple.png");
				AssetIDs.Textures.RED_BOTTOM_CELL = getTextureID("Bottom_Red.png");
				AssetIDs.Textures.SEQUENCE_CELL_1 = getTextureID("Sequence_One.png");
				AssetIDs.Textures.SEQUENCE_CELL_2 = getTextureID("Sequence_Two.png");
				AssetIDs.Textures.SEQUENCE_CELL_3 = getTextureID("Sequence_Three.png");
				AssetIDs.Textures.SEQUENCE_CELL_4 = getTextureID("Sequence_Four.png");
				AssetIDs.Textures.DUAL_CELL = getTextureID("Dual_Cell.png");
				AssetIDs.Textures.DEAD_CELL = getTextureID("Dead_Cell.png");
				AssetIDs.Textures.CHARGE_CELL = getTextureID("Charge_Cell.png");
				AssetIDs.Textures.WORLD_MAP = getTextureID("testMap.png");
				AssetIDs.Textures.WORLD_MAP_CHAR = getTextureID("char.png");
				AssetIDs.Textures.WORLD_MAP_LOCK = getTextureID("lock.png");
				AssetIDs.Textures.WORLD_MAP_SUB = getTextureID("subLevels.png");
				AssetIDs.Textures.WORLD_MAP_SUB_COMPLETE = getTextureID("complete.png");
				AssetIDs.Textures.WORLD_MAP_SUB_NOTCOMPLETE = getTextureID("notComplete.png");
				AssetIDs.Textures.HUD_LEVELCOMPLETE = getTextureID("LevelComplete.png");
				AssetIDs.Textures.HUD_GAMEOVER = getTextureID("GameOver.png");
				AssetIDs.Textures.HUD_ROWIZONTAL = getTextureID("Rowizontal.png");
				AssetIDs.Textures.HUD_SPEEDUP = getTextureID("SpeedUp.png");
				AssetIDs.Textures.HUD_ROWIZONTAL = getTextureID("Rowizontal.png");
				AssetIDs.Textures.HUD_SQUARED = getTextureID("Squared.png");
				AssetIDs.Textures.HUD_RINGO = getTextureID("Ringo.png");
				AssetIDs.Textures.HUD_SCORE = getTextureID("Score.png");
				AssetIDs.Textures.HUD_CLOCK = getTextureID("Icon_Clock.png");
				AssetIDs.Textures.HUD_COMBO = getTextureID("Combo.png");
				AssetIDs.Textures.HUD_POWERUPWHEEL = getTextureID("powerUpWheel.png");
				AssetIDs.Textures.HUD_POWERUPICON1 = getTextureID("powerUpOne.png");
				AssetIDs.Textures.HUD_POWERUPICON2 = getTextureID("powerUpTwo.png");
				AssetIDs.Textures.HUD_POWERUPICON3 = getTextureID("powerUpThree.png");
				AssetIDs.Textures.HUD_POWERUPICON4 = getTextureID("powerUpFour.png");
				AssetIDs.Textures.HUD_POWERUPICON5 = getTextureID("powerUpFive.png");
				AssetIDs.Textures.HUD_POWERUPICON6 = getTextureID("powerUpSix.png");
				AssetIDs.Textures.HUD_POWERUPICON7 = getTextureID("powerUpSeven.png");
				AssetIDs.Textures.HUD_PROGRESSBAR = getTextureID("Level_Progress.png");
				AssetIDs.Textures.HUD_PROGRESSFILL = getTextureID("Progress_Bar.png");
				AssetIDs.Textures.HUD_EXPERIENCEBAR = getTextureID("Experience.png");
				AssetIDs.Textures.HUD_EXPERIENCEFILL = getTextureID("Experience_Bar.png");
				AssetIDs.Textures.HUD_BUTTON = getTextureID("button.png");
		AssetIDs.Textures.FONT_ARGOS = getTextureID("Arial_36_256.png");

				AssetIDs.Textures.PLATE_1 = getTextureID("Slide1.png");
				AssetIDs.Textures.PLATE_2 = getTextureID("Slide2.png");
				AssetIDs.Textures.PLATE_3 = getTextureID("Slide3.png");
				AssetIDs.Textures.PLATE_4 = getTextureID("Slide4.png");
				AssetIDs.Textures.PLATE_5 = getTextureID("Slide5.png");
				AssetIDs.Textures.PLATE_6 = getTextureID("Slide6.png");
				AssetIDs.Textures.PLATE_7 = getTextureID("Slide7.png");
				AssetIDs.Textures.PLATE_8 = getTextureID("Slide8.png");
				AssetIDs.Textures.PLATE_9 = getTextureID("Slide9.png");
				AssetIDs.Textures.PLATE_10 = getTextureID("Slide10.png");
				AssetIDs.Textures.PLATE_11 = getTextureID("Slide11.png");
				AssetIDs.Textures.PLATE_12 = getTextureID("Slide12.png");

		AssetIDs.Textures.BACKGROUND_FOREST_WATERFALL = getTextureID("Forest_Waterfall.png");
		AssetIDs.Textures.BACKGROUND_WATERFALL = getTextureID("falls.png");
				AssetIDs.Textures.BACKGROUND_WATERFALL2 = getTextureID("Waterfall2.png");
		AssetIDs.Textures.BACKGROUND_ROAD = getTextureID("Road.png");
		AssetIDs.Textures.BACKGROUND_FOREST_RAYS = getTextureID("Forest_Rays.png");
		AssetIDs.Textures.BACKGROUND_BROOK = getTextureID("Brook.png");
		AssetIDs.Textures.BACKGROUND_AUTUMN = getTextureID("Autumn.png");
		AssetIDs.Textures.BACKGROUND_TREES = getTextureID("Trees.png");
		AssetIDs.Textures.BACKGROUND_TITLE = getTextureID("TitleScreen.png");
		AssetIDs.Textures.BACKGROUND_MAIN = getTextureID("MainMenu.png");

		AssetIDs.Textures.LEAF_PARTICLE = getTextureID("Leave_particle.png");
		AssetIDs.Textures.FIRE_PARTICLE = getTextureID("Fire_Particle.png");
		AssetIDs.Textures.BUBBLE_PARTICLE = getTextureID("Bubble_Android.png");
	}

	/**
	 * Written by the two load phases and the loaders they call. getLoadPercentage is not
	 * synchronized, so it can read the value while a phase is still adding to it.
	 */
	private float loadPercentage = 0f;

	/**
	 * Overall loading progress.
	 * @return Floats between 0 and 1 where 0 is 0% loaded and 1 means assets are fully loaded.
	 */
	public float getLoadPercentage() {
		return loadPercentage;
	}

	/**
	 * The three shares add up to 0.99; OnViewLoad ends and OnRendererLoad starts at 1 less the
	 * textures' share, so that the textures bring the value to 1.
	 */
	private final float loadPercentageTexture = 0.33f;
	/**
	 * LoadMeshes spreads this share evenly over every file in the meshes folder, so together the
	 * files add about 0.33.
	 */
	private final float loadPercentageMeshes = 0.33f;
	/**
	 * LoadSounds divides this share by the count of all files in the sounds folder but adds a step
	 * only for .wav files, so other files leave part of it unused until OnViewLoad sets the value
	 * to 0.67.
	 */
	private final float loadPercentageSounds = 0.33f;

	/**
	 * Parsed meshes in listing order; stays null until LoadMeshes finds at least one file.
	 */
	UffMesh[] meshes = null;
	/**
	 * GL texture names from TextureLoader, by listing position; stays null until LoadTextures
	 * finds at least one file.
	 */
	private int[] textures = null;
	/**
	 * SoundManager ids by listing position; entries for files that are not .wav stay 0.
	 */
	private int[] sounds = null;
	/**
	 * Translates NativeSounds numbers to positions in sounds. LoadSounds replaces it with an
	 * all-zero array and MapNonTextureConsts fills it.
	 */
	private int[] NativeToID = null;

	/**
	 * Set only in OnViewLoad but also used by LoadTextures, so OnViewLoad has to run before
	 * OnRendererLoad, or the list call meets a null field.
	 */
	private AssetManager assetManager;

	private String[] textureFiles;
	private String[] meshFiles;
	private String[] soundFiles;

	/**
	 * Each map goes from a bare file name, as returned by assetManager.list, to its index in the
	 * matching array; the loaders clear a map before refilling it, so names from an earlier
	 * listing do not remain.
	 */
	private Map<String, Integer> TextureNameToID = new HashMap<String, Integer>();
	private Map<String, Integer> MeshNameToID = new HashMap<String, Integer>();
	private Map<String, Integer> SoundNameToID = new HashMap<String, Integer>();

	public int getTexture(int index)
	{
		return textures[index];
	}
	/**
	 * Two lookups, name to listing index and then index to GL texture name; an unknown name yields
	 * null from the map, and the unboxing throws NullPointerException.
	 */
	public int getTextureByName(String name) { return textures[TextureNameToID.get(name)]; }
	/**
	 * Returns the listing index, not the texture itself; pass the result to getTexture.
	 */
	public int getTextureID(String name) {
		return TextureNameToID.get(name);
	}
	public UffMesh getMesh(int index)
	{
		return meshes[index];
	}
	public UffMesh getMeshByName(String name) { return meshes[MeshNameToID.get(name)]; }
	public int getMeshID(String name) {
		return MeshNameToID.get(name);
	}
	public int getSound(int index)
	{
		return sounds[index];
	}
	public int getSoundNative(int index)
	{
		// Two-step translation. For example, NativeSounds.MISS is 5, NativeToID[5] holds the
		// listing index of Note_Gb3.wav, and sounds at that index holds the id SoundManager
		// returned for it.
		return sounds[NativeToID[index]];
	}
	public int getSoundByName(String name) { return sounds[SoundNameToID.get(name)]; }
	public int getSoundID(String name) {
		return SoundNameToID.get(name);
	}

	/**
	 * Empty; nothing can be read until OnViewLoad and then OnRendererLoad have run.
	 */
	Assets()
	{

	}

	/**
	 * Synchronized like OnRendererLoad on the same instance, so the two phases never interleave
	 * their writes to loadPercentage and the arrays.
	 */
	public synchronized void OnViewLoad(Context context)
	{
		loadPercentage = 0f;

		assetManager = context.getAssets();
		// Each loader has its own try, so an IOException in one still lets the next run; the
		// exception is dropped, and that kind keeps whatever the loader had filled before it
		// failed.
		try {
			LoadMeshes();
		} catch(IOException e) { }
		try {
			LoadSounds(context);
		} catch(IOException e) { }
		try {
			LoadActs();
		} catch(IOException e) { }

		// Runs whether or not the loaders threw, because it only reads the name maps they fill.
		MapNonTextureConsts();

		// Snaps the value to 0.67, covering any share the sound loop skipped and any rounding in
		// the increments.
		loadPercentage = 1f - loadPercentageTexture;
	}
	public synchronized void OnRendererLoad(GL10 gl)
	{
		// Setting the base here, rather than relying on OnViewLoad, means a repeated call starts
		// the texture share from 0.67 again instead of climbing past 1.
		loadPercentage = 1f - loadPercentageTexture;
		try {
			LoadTextures(gl);
		} catch (IOException io){ }
		// Runs even after an IOException, reading whatever TextureNameToID holds at that point.
		MapTextureConsts();
	}

	private void LoadTextures(GL10 gl) throws IOException
	{
		// On an empty folder the method returns after this clear, leaving the map empty while
		// textures keeps its previous array.
		TextureNameToID.clear();
		textureFiles = assetManager.list("textures");
		if(textureFiles.length == 0) return;

		textures = new int[textureFiles.length];
		// Example: 11 texture files give 0.33 / 11 = 0.03 per file, moving the value from 0.67 to
		// about 1.0 after the last file.
		float loadInc = loadPercentageTexture / textureFiles.length;
		for(int x = 0; x < textureFiles.length; x++)
		{
			// Progress is added before the file is loaded, so it counts files started, not
			// finished.
			loadPercentage += loadInc;
			InputStream in = assetManager.open("textures/" + textureFiles[x]);
			textures[x] = TextureLoader.LoadTexture(gl, in);
			// Index x ties textureFiles, textures and the name map together, which is what lets a
			// name lookup return the matching GL texture name.
			TextureNameToID.put(textureFiles[x], x);
		}
	}
	private void LoadMeshes() throws IOException
	{
		MeshNameToID.clear();
		meshFiles = assetManager.list("meshes");
		// An empty folder returns before meshes is reassigned, so meshes keeps its previous value,
		// null on the first run.
		if(meshFiles.length == 0) return;

		meshes = new UffMesh[meshFiles.length];
		float loadInc = loadPercentageMeshes / meshFiles.length;
		for(int x = 0; x < meshFiles.length; x++){
			loadPercentage += loadInc;
			// A new UffMesh is stored first and then filled in place by UFFLoader.LoadMesh from
			// the stream.
			meshes[x] = new UffMesh();
			InputStream in = assetManager.open("meshes/" + meshFiles[x]);
			UFFLoader.LoadMesh(in, meshes[x]);
			MeshNameToID.put(meshFiles[x], x);
		}
	}
	private void LoadSounds(Context context) throws IOException
	{
		SoundNameToID.clear();
		// The pool is created before the folder is listed, so it exists even when no sounds are
		// found.
		SoundManager.instanceOf.CreatePool(context);

		soundFiles = assetManager.list("sounds");
		// Allocated before the empty check so that MapNonTextureConsts and getSoundNative find an
		// array even with no files; its length counts every file, .wav or not.
		NativeToID = new int[soundFiles.length];

		if(soundFiles.length == 0) return;

		sounds = new int[soundFiles.length];
		float loadInc = loadPercentageSounds / soundFiles.length;
		for(int x = 0; x < soundFiles.length; x++){
			// Only .wav files are loaded and named in SoundNameToID; any other file keeps sounds
			// entry 0.
			if(soundFiles[x].endsWith(".wav")){
				loadPercentage += loadInc;
				// openFd hands SoundManager a file descriptor rather than a stream, and the id it
				// returns is stored at the file's listing position.
				sounds[x] = SoundManager.instanceOf.LoadSound(assetManager.openFd("sounds/" + soundFiles[x]));
				SoundNameToID.put(soundFiles[x], x);
			}
		}
	}
	private void LoadActs() throws IOException
	{
		// All three calls share one try in OnViewLoad, so a missing first or second file skips the
		// ones after it; the second argument is 0, 1 and 2 for the Easy, Med and Hard files in
		// turn.
		ActCollectionLoader.LoadActCollection(assetManager.open("acts/ActCollectionEasy.ini"), 0);
		ActCollectionLoader.LoadActCollection(assetManager.open("acts/ActCollectionMed.ini"),  1);
		ActCollectionLoader.LoadActCollection(assetManager.open("acts/ActCollectionHard.ini"), 2);
	}
	/**
	 * Passes the context straight to ScoreManager.LoadScore and lets its IOException reach the
	 * caller.
	 */
	private void LoadScores(Context context) throws IOException{
		ScoreManager.LoadScore(context);
	}
};
