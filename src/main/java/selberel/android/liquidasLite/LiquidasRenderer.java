/*
 * Runs on the GL thread and hands every GPU resource to the native renderer, then drives the game
 * each frame. isRecreate separates the first surface creation, which builds meshes, initializes
 * the game and loads scores, from later recreations that only re-register textures and re-init
 * native graphics. onDrawFrame updates sound, game logic and scores in order, checks the native
 * return-to-menu flag, and renders once the game is initialized. Each phase's duration is added to
 * profiling counters in 10-microsecond units.
 */
package selberel.android.liquidasLite;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import selberel.android.liquidasLite.Assets.AssetIDs;

class LiquidasRenderer implements GLSurfaceView.Renderer{
    Liquidas_Main mContext;
    Assets mAssets;
    GameInterface mGameMan;
    SoundManager mSoundMan;
    LiquidasRendererSurfaceView mSurface;
    boolean isRecreate = false;
    
    LiquidasRenderer(Liquidas_Main context, LiquidasRendererSurfaceView surfaceView, Assets assets, GameInterface gm, SoundManager sm)
    {
    	mContext = context;
    	mSurface = surfaceView;
    	mAssets = assets;
    	mGameMan = gm;
    	mSoundMan = sm;
    }
    
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// On a recreation, nativeInitGraphics is instead called near the end of loadAssets, after
		// the textures have been registered again.
		if (!isRecreate){
			nativeInitGraphics();
		}
		
		

		// Passes the full display size, not the surface size, so the native side has dimensions
		// before assets load; the real surface size arrives later in onSurfaceChanged.
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		
		
		nativeFakeResize(screenWidth, screenHeight);
		
		// Assets gets the GL handle here, before any of the texture lookups in loadAssets.
		mAssets.OnRendererLoad(gl);
		
		// Load all the stuff
		
		loadAssets(isRecreate, mAssets);
	}
	
	/**
	 * Accumulating totals measured with getTimeMs100, so one unit is 10 microseconds; for example,
	 * a 16 ms render adds 1600 to RenderTime.
	 */
	public class ProfileTimes{
		public long RenderTime = 0;
		public long SoundTime = 0;
		public long GameTime = 0;
		public long PrevFrameTime = 0;
		public long FrameTime = 0;
	}
	
	/**
	 * Only this instance is written by onDrawFrame; its totals keep growing across frames.
	 */
	ProfileTimes mWorkingProfTimes = new ProfileTimes();
	int mWorkingProfCount = 0;
	ProfileTimes mProfileTimes = new ProfileTimes();
 	
	/**
	 * The parameter shadows the field of the same name; the field is only updated at the end, so
	 * every call inside sees the value from before this surface creation.
	 */
	private void loadAssets(boolean isRecreate, Assets assets){
		// Only the first creation copies vertex and index data into native meshes; the other
		// branch just binds the new texture ids to the same native mesh ids.
		if (!isRecreate){
			createNativeMesh(assets, AssetIDs.NativeMeshes.BUBBLE, AssetIDs.Meshes.BUBBLE, AssetIDs.Textures.BUBBLE);
			createNativeMesh(assets, AssetIDs.NativeMeshes.DOLPHIN, AssetIDs.Meshes.DOLPHIN, AssetIDs.Textures.DOLPHIN);
			createNativeMesh(assets, AssetIDs.NativeMeshes.SHARK, AssetIDs.Meshes.SHARK, AssetIDs.Textures.SHARK);
			createNativeMesh(assets, AssetIDs.NativeMeshes.RAY, AssetIDs.Meshes.RAY, AssetIDs.Textures.RAY);
			
		}else{
			nativeAddTexture(AssetIDs.NativeMeshes.BUBBLE, assets.getTexture(AssetIDs.Textures.BUBBLE));
			nativeAddTexture(AssetIDs.NativeMeshes.CLOWN_FISH, assets.getTexture(AssetIDs.Textures.CLOWN_FISH));
			nativeAddTexture(AssetIDs.NativeMeshes.DOLPHIN, assets.getTexture(AssetIDs.Textures.DOLPHIN));
			nativeAddTexture(AssetIDs.NativeMeshes.SHARK, assets.getTexture(AssetIDs.Textures.SHARK));
			nativeAddTexture(AssetIDs.NativeMeshes.RAY, assets.getTexture(AssetIDs.Textures.RAY));
		}
		
		// These registrations run on every surface creation, because texture ids from a new GL
		// context differ from the old ones.
		nativeAddTexture(AssetIDs.NativeMeshes.BLUE_CELL, assets.getTexture(AssetIDs.Textures.BLUE_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.GREEN_CELL, assets.getTexture(AssetIDs.Textures.GREEN_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.PURPLE_CELL, assets.getTexture(AssetIDs.Textures.PURPLE_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.RED_CELL, assets.getTexture(AssetIDs.Textures.RED_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.BLUE_BOMB_CELL, assets.getTexture(AssetIDs.Textures.BLUE_BOMB_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.GREEN_BOMB_CELL, assets.getTexture(AssetIDs.Textures.GREEN_BOMB_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.PURPLE_BOMB_CELL, assets.getTexture(AssetIDs.Textures.PURPLE_BOMB_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.RED_BOMB_CELL, assets.getTexture(AssetIDs.Textures.RED_BOMB_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.BOMB_CELL, assets.getTexture(AssetIDs.Textures.BOMB_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.BLUE_ICE_CELL, assets.getTexture(AssetIDs.Textures.BLUE_ICE_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.GREEN_ICE_CELL, assets.getTexture(AssetIDs.Textures.GREEN_ICE_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.PURPLE_ICE_CELL, assets.getTexture(AssetIDs.Textures.PURPLE_ICE_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.RED_ICE_CELL, assets.getTexture(AssetIDs.Textures.RED_ICE_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.BLUE_BOTTOM_CELL, assets.getTexture(AssetIDs.Textures.BLUE_BOTTOM_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.GREEN_BOTTOM_CELL, assets.getTexture(AssetIDs.Textures.GREEN_BOTTOM_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.PURPLE_BOTTOM_CELL, assets.getTexture(AssetIDs.Textures.PURPLE_BOTTOM_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.RED_BOTTOM_CELL, assets.getTexture(AssetIDs.Textures.RED_BOTTOM_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.SEQUENCE_CELL_1, assets.getTexture(AssetIDs.Textures.SEQUENCE_CELL_1));
		nativeAddTexture(AssetIDs.NativeMeshes.SEQUENCE_CELL_2, assets.getTexture(AssetIDs.Textures.SEQUENCE_CELL_2));
		nativeAddTexture(AssetIDs.NativeMeshes.SEQUENCE_CELL_3, assets.getTexture(AssetIDs.Textures.SEQUENCE_CELL_3));
		nativeAddTexture(AssetIDs.NativeMeshes.SEQUENCE_CELL_4, assets.getTexture(AssetIDs.Textures.SEQUENCE_CELL_4));
		nativeAddTexture(AssetIDs.NativeMeshes.DUAL_CELL, assets.getTexture(AssetIDs.Textures.DUAL_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.DEAD_CELL, assets.getTexture(AssetIDs.Textures.DEAD_CELL));
		nativeAddTexture(AssetIDs.NativeMeshes.CHARGE_CELL, assets.getTexture(AssetIDs.Textures.CHARGE_CELL));
		
		nativeAddTexture(AssetIDs.NativeMeshes.SEA_BG, assets.getTexture(AssetIDs.Textures.SEA_BG));
		nativeAddTexture(AssetIDs.NativeMeshes.FONT_ARGOS, assets.getTexture(AssetIDs.Textures.FONT_ARGOS));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_1, assets.getTexture(AssetIDs.Textures.PLATE_1));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_2, assets.getTexture(AssetIDs.Textures.PLATE_2));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_3, assets.getTexture(AssetIDs.Textures.PLATE_3));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_4, assets.getTexture(AssetIDs.Textures.PLATE_4));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_5, assets.getTexture(AssetIDs.Textures.PLATE_5));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_6, assets.getTexture(AssetIDs.Textures.PLATE_6));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_7, assets.getTexture(AssetIDs.Textures.PLATE_7));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_8, assets.getTexture(AssetIDs.Textures.PLATE_8));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_9, assets.getTexture(AssetIDs.Textures.PLATE_9));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_10, assets.getTexture(AssetIDs.Textures.PLATE_10));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_11, assets.getTexture(AssetIDs.Textures.PLATE_11));
		nativeAddTexture(AssetIDs.NativeMeshes.PLATE_12, assets.getTexture(AssetIDs.Textures.PLATE_12));
		
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_FOREST_WATERFALL, assets.getTexture(AssetIDs.Textures.BACKGROUND_FOREST_WATERFALL));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_WATERFALL, assets.getTexture(AssetIDs.Textures.BACKGROUND_WATERFALL));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_WATERFALL2, assets.getTexture(AssetIDs.Textures.BACKGROUND_WATERFALL2));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_ROAD, assets.getTexture(AssetIDs.Textures.BACKGROUND_ROAD));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_FOREST_RAYS, assets.getTexture(AssetIDs.Textures.BACKGROUND_FOREST_RAYS));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_BROOK, assets.getTexture(AssetIDs.Textures.BACKGROUND_BROOK));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_AUTUMN, assets.getTexture(AssetIDs.Textures.BACKGROUND_AUTUMN));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_TREES, assets.getTexture(AssetIDs.Textures.BACKGROUND_TREES));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_TITLE, assets.getTexture(AssetIDs.Textures.BACKGROUND_TITLE));
		nativeAddTexture(AssetIDs.NativeMeshes.BACKGROUND_MAIN, assets.getTexture(AssetIDs.Textures.BACKGROUND_MAIN));
		
		nativeAddTexture(AssetIDs.NativeMeshes.WORLD_MAP, assets.getTexture(AssetIDs.Textures.WORLD_MAP));
		nativeAddTexture(AssetIDs.NativeMeshes.WORLD_MAP_CHAR, assets.getTexture(AssetIDs.Textures.WORLD_MAP_CHAR));
		nativeAddTexture(AssetIDs.NativeMeshes.WORLD_MAP_LOCK, assets.getTexture(AssetIDs.Textures.WORLD_MAP_LOCK));
		nativeAddTexture(AssetIDs.NativeMeshes.WORLD_MAP_SUB, assets.getTexture(AssetIDs.Textures.WORLD_MAP_SUB));
		nativeAddTexture(AssetIDs.NativeMeshes.WORLD_MAP_SUB_COMPLETE, assets.getTexture(AssetIDs.Textures.WORLD_MAP_SUB_COMPLETE));
		nativeAddTexture(AssetIDs.NativeMeshes.WORLD_MAP_SUB_NOTCOMPLETE, assets.getTexture(AssetIDs.Textures.WORLD_MAP_SUB_NOTCOMPLETE));
		
		// HUD stuff
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_LEVELCOMPLETE, assets.getTexture(AssetIDs.Textures.HUD_LEVELCOMPLETE));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_GAMEOVER, assets.getTexture(AssetIDs.Textures.HUD_GAMEOVER));
		
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_SPEEDUP, assets.getTexture(AssetIDs.Textures.HUD_SPEEDUP));
		
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_SPEEDUP, assets.getTexture(AssetIDs.Textures.HUD_SPEEDUP));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_ROWIZONTAL, assets.getTexture(AssetIDs.Textures.HUD_ROWIZONTAL));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_SQUARED, assets.getTexture(AssetIDs.Textures.HUD_SQUARED));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_RINGO, assets.getTexture(AssetIDs.Textures.HUD_RINGO));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_SCORE, assets.getTexture(AssetIDs.Textures.HUD_SCORE));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_CLOCK, assets.getTexture(AssetIDs.Textures.HUD_CLOCK));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_COMBO, assets.getTexture(AssetIDs.Textures.HUD_COMBO));

		nativeAddTexture(AssetIDs.NativeMeshes.HUD_POWERUPWHEEL, assets.getTexture(AssetIDs.Textures.HUD_POWERUPWHEEL));

		nativeAddTexture(AssetIDs.NativeMeshes.HUD_POWERUPICON1, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON1));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_POWERUPICON2, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON2));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_POWERUPICON3, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON3));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_POWERUPICON4, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON4));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_POWERUPICON5, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON5));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_POWERUPICON6, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON6));
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_POWERUPICON7, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON7));
		
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_PROGRESSFILL, assets.getTexture(AssetIDs.Textures.HUD_PROGRESSFILL));
		
		nativeAddTexture(AssetIDs.NativeMeshes.HUD_BUTTON, assets.getTexture(AssetIDs.Textures.HUD_BUTTON));
		
		nativeAddTexture(AssetIDs.NativeMeshes.BUBBLE_PARTICLE, assets.getTexture(AssetIDs.Textures.BUBBLE_PARTICLE));
		
		// These textures are looked up by file name through getTextureID instead of a predefined
		// texture constant.
		nativeAddTexture(AssetIDs.NativeMeshes.SPARKLE_PARTICLE, assets.getTexture(assets.getTextureID("Sparkle_Particle.png")));
		nativeAddTexture(AssetIDs.NativeMeshes.ROCK_PARTICLE, assets.getTexture(assets.getTextureID("Rock_Particle.png")));
		nativeAddTexture(AssetIDs.NativeMeshes.ICE_PARTICLE, assets.getTexture(assets.getTextureID("Ice_Particle.png")));
		nativeAddTexture(AssetIDs.NativeMeshes.FIRE_PARTICLE, assets.getTexture(assets.getTextureID("Fire_Particle.png")));
		nativeAddTexture(AssetIDs.NativeMeshes.LEAF_ANIM, assets.getTexture(AssetIDs.Textures.LEAF_PARTICLE));
		nativeAddTexture(AssetIDs.NativeMeshes.WATERFALL, assets.getTexture(assets.getTextureID("WaterPillar_top.png")));
		
		// Add sprite animations
		// 0 - Leaf Animation
		createNativeAnim(assets, 0, "Leaf", 32, 50);
		
		// Game setup and score loading happen only once. A failing score load is swallowed, so the
		// game still starts without saved scores.
		if (isRecreate){
			nativeInitGraphics();
		}else{
			
			mGameMan.Initialize();
			try {
				ScoreManager.LoadScore(mContext);
			} catch (IOException e) {
				
			}
		}
		
		// Sent on every surface creation, so the splash handler gets a what == 0 message again
		// after each recreation.
		Message msg = Message.obtain();
		msg.what = 0;
		
		mContext.splashHandler.sendMessage(msg);
		
		// Makes the next onSurfaceCreated take the recreation path.
		this.isRecreate = true;
	}
	
	/**
	 * Builds a flat array of (texture id, ms per frame) pairs. With frameCount 2 and msPerFrame 50
	 * it holds [tex(Leaf1), 50, tex(Leaf2), 50]. The animation is registered under id 0.
	 */
	private void createNativeAnim(Assets assets, int nId, String filePrefix, int frameCount, int msPerFrame)
	{
		// Pairs of (texture id, milliseconds per frame)
		int[] animFrames = new int[frameCount*2];
		
		for (int i = 0; i < frameCount; i++){
			animFrames[(i*2)] = assets.getTexture(assets.getTextureID(filePrefix + (i + 1) + ".png"));
			animFrames[(i*2)+1] = msPerFrame;
		}
        
		nativeAddSpriteAnimation(0, animFrames);
	}
	
	/**
	 * The buffer positions are reset to 0 so the full contents are copied even if something read
	 * them before. The byte arrays are sized from the vertex and index counts times their element
	 * sizes, and get throws if a buffer holds fewer bytes than that.
	 */
	private void createNativeMesh(Assets assets, int nId, int vId, int tId){
		UFFLoader.UffMesh mesh = assets.getMesh(vId);
		byte[] vbo = new byte[mesh.nVertices * UFFLoader.VERTEX_SIZE];
		mesh.vboByteBuffer.position(0);
		mesh.vboByteBuffer.get(vbo);
		
		byte[] ibo = new byte[mesh.nIndices * UFFLoader.SHORT_SIZE];
		mesh.indexByteBuffer.position(0);
		mesh.indexByteBuffer.get(ibo);
		int tex = assets.getTexture(tId);
		nativeCreateMesh(nId, vbo, ibo, tex);
	}
	
	/**
	 * Gives the native renderer the actual surface size, which can differ from the display size
	 * sent by nativeFakeResize.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}
	
	/**
	 * nanoTime / 10000 yields 10-microsecond ticks; for example, 16 ms equals 1600 ticks.
	 */
	private static long getTimeMs100(){
		return System.nanoTime() / 10000;
	}

	/**
	 * Each phase is timed from the end of the previous one, so SoundTime, GameTime and RenderTime
	 * together cover the whole frame.
	 */
	public void onDrawFrame(GL10 gl) {
		long startTime = getTimeMs100();
		
		// Update Sound Manager
		mSoundMan.Update(mAssets);
		
		long endTime = getTimeMs100();
		mWorkingProfTimes.SoundTime += endTime - startTime;
		
		startTime = endTime;
		
		// Update Game
		mGameMan.BioGenesisUpdate();
		ScoreManager.ScoreUpdate();
		
		// The flag is not cleared here, so a message goes to backToMainMenuHandler on every frame
		// for as long as the native side reports 1.
		mGameMan.GetGoBackToMainMenu(mGameMan.GoBackToMainMenu);
		
		if (mGameMan.GoBackToMainMenu[0] == 1){
			Message msg = Message.obtain();
			msg.what = 0;
			mContext.backToMainMenuHandler.sendMessage(msg);
		}
		
		endTime = getTimeMs100();
		
		
		mWorkingProfTimes.GameTime += endTime - startTime;
		
		startTime = endTime;
		
		// Do Graphics Update
		if (mGameMan.IsInitialized()){
			nativeRender();
		}
		
		endTime = getTimeMs100();
		
		mWorkingProfTimes.RenderTime += endTime - startTime;
		
		// Adds the gap between the ends of consecutive frames. PrevFrameTime starts at 0, so the
		// first frame adds the full clock reading.
		mWorkingProfTimes.FrameTime += getTimeMs100() - mWorkingProfTimes.PrevFrameTime;
		mWorkingProfTimes.PrevFrameTime = getTimeMs100();
	}
	
	private native static void nativeInitGraphics();
	private native static void nativeAddTexture(int nativeId, int graphicalId);
	
	private native static void nativeAddSpriteAnimation(int animationId, int[] frames);
	
	private native static void nativeCreateMesh(int nativeId, byte[] vbo, byte[] ibo, int texture);

	private native static void nativeFakeResize(int width, int height);
	
	private native static void nativeResize(int width, int height);

	private native static void nativeRender();
}
