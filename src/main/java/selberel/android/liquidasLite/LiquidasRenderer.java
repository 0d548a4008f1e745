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

/**
 * Runs on the GLSurfaceView render thread. isRecreate separates the first surface creation from
 * later ones after the GL context is lost.
 */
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
		// Graphics are initialized here only the first time; on recreation nativeInitGraphics runs
		// at the end of loadAssets, after textures are re-registered.
		if (!isRecreate){
			nativeInitGraphics();
		}
		
		

		// Native code is first sized to the full display; the real surface size comes later
		// through onSurfaceChanged.
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		
		
		nativeFakeResize(screenWidth, screenHeight);
		
		mAssets.OnRendererLoad(gl);
		
		// Load all the stuff
		
		loadAssets(isRecreate, mAssets);
	}
	
	public class ProfileTimes{
		public long RenderTime = 0;
		public long SoundTime = 0;
		public long GameTime = 0;
		public long PrevFrameTime = 0;
		public long FrameTime = 0;
	}
	
	ProfileTimes mWorkingProfTimes = new ProfileTimes();
	int mWorkingProfCount = 0;
	ProfileTimes mProfileTimes = new ProfileTimes();
 	
	/**
	 * Registers every texture under a fixed native slot number; the native side looks textures up
	 * by these numbers, so they must not be renumbered independently.
	 */
	private void loadAssets(boolean isRecreate, Assets assets){
		if (!isRecreate){
			// First load builds meshes, which also bind their textures. On recreation only the
			// textures are re-registered under the same slots.
			createNativeMesh(assets, 0, AssetIDs.Meshes.BUBBLE, AssetIDs.Textures.BUBBLE);
			createNativeMesh(assets, 2, AssetIDs.Meshes.DOLPHIN, AssetIDs.Textures.DOLPHIN);
			createNativeMesh(assets, 4, AssetIDs.Meshes.SHARK, AssetIDs.Textures.SHARK);
			createNativeMesh(assets, 3, AssetIDs.Meshes.RAY, AssetIDs.Textures.RAY);
			
		}else{
			nativeAddTexture(0, assets.getTexture(AssetIDs.Textures.BUBBLE));
			// Slot 1 is only registered on recreation; the first load creates no mesh in that
			// slot.
			nativeAddTexture(1, assets.getTexture(AssetIDs.Textures.CLOWN_FISH));
			nativeAddTexture(2, assets.getTexture(AssetIDs.Textures.DOLPHIN));
			nativeAddTexture(4, assets.getTexture(AssetIDs.Textures.SHARK));
			nativeAddTexture(3, assets.getTexture(AssetIDs.Textures.RAY));
		}
		
		nativeAddTexture(20, assets.getTexture(AssetIDs.Textures.BLUE_CELL));
		nativeAddTexture(21, assets.getTexture(AssetIDs.Textures.GREEN_CELL));
		nativeAddTexture(22, assets.getTexture(AssetIDs.Textures.PURPLE_CELL));
		nativeAddTexture(23, assets.getTexture(AssetIDs.Textures.RED_CELL));
		nativeAddTexture(25, assets.getTexture(AssetIDs.Textures.BLUE_BOMB_CELL));
		nativeAddTexture(26, assets.getTexture(AssetIDs.Textures.GREEN_BOMB_CELL));
		nativeAddTexture(27, assets.getTexture(AssetIDs.Textures.PURPLE_BOMB_CELL));
		nativeAddTexture(28, assets.getTexture(AssetIDs.Textures.RED_BOMB_CELL));
		nativeAddTexture(24, assets.getTexture(AssetIDs.Textures.BOMB_CELL));
		nativeAddTexture(29, assets.getTexture(AssetIDs.Textures.BLUE_ICE_CELL));
		nativeAddTexture(30, assets.getTexture(AssetIDs.Textures.GREEN_ICE_CELL));
		nativeAddTexture(31, assets.getTexture(AssetIDs.Textures.PURPLE_ICE_CELL));
		nativeAddTexture(32, assets.getTexture(AssetIDs.Textures.RED_ICE_CELL));
		nativeAddTexture(33, assets.getTexture(AssetIDs.Textures.BLUE_BOTTOM_CELL));
		nativeAddTexture(34, assets.getTexture(AssetIDs.Textures.GREEN_BOTTOM_CELL));
		nativeAddTexture(35, assets.getTexture(AssetIDs.Textures.PURPLE_BOTTOM_CELL));
		nativeAddTexture(36, assets.getTexture(AssetIDs.Textures.RED_BOTTOM_CELL));
		nativeAddTexture(37, assets.getTexture(AssetIDs.Textures.SEQUENCE_CELL_1));
		nativeAddTexture(38, assets.getTexture(AssetIDs.Textures.SEQUENCE_CELL_2));
		nativeAddTexture(39, assets.getTexture(AssetIDs.Textures.SEQUENCE_CELL_3));
		nativeAddTexture(40, assets.getTexture(AssetIDs.Textures.SEQUENCE_CELL_4));
		nativeAddTexture(41, assets.getTexture(AssetIDs.Textures.DUAL_CELL));
		nativeAddTexture(42, assets.getTexture(AssetIDs.Textures.DEAD_CELL));
		nativeAddTexture(43, assets.getTexture(AssetIDs.Textures.CHARGE_CELL));
		
		nativeAddTexture(7, assets.getTexture(AssetIDs.Textures.SEA_BG));
		nativeAddTexture(86, assets.getTexture(AssetIDs.Textures.FONT_ARGOS));
		nativeAddTexture(8, assets.getTexture(AssetIDs.Textures.PLATE_1));
		nativeAddTexture(9, assets.getTexture(AssetIDs.Textures.PLATE_2));
		nativeAddTexture(10, assets.getTexture(AssetIDs.Textures.PLATE_3));
		nativeAddTexture(11, assets.getTexture(AssetIDs.Textures.PLATE_4));
		nativeAddTexture(12, assets.getTexture(AssetIDs.Textures.PLATE_5));
		nativeAddTexture(13, assets.getTexture(AssetIDs.Textures.PLATE_6));
		nativeAddTexture(14, assets.getTexture(AssetIDs.Textures.PLATE_7));
		nativeAddTexture(15, assets.getTexture(AssetIDs.Textures.PLATE_8));
		nativeAddTexture(16, assets.getTexture(AssetIDs.Textures.PLATE_9));
		nativeAddTexture(17, assets.getTexture(AssetIDs.Textures.PLATE_10));
		nativeAddTexture(18, assets.getTexture(AssetIDs.Textures.PLATE_11));
		nativeAddTexture(19, assets.getTexture(AssetIDs.Textures.PLATE_12));
		
		nativeAddTexture(72, assets.getTexture(AssetIDs.Textures.BACKGROUND_FOREST_WATERFALL));
		nativeAddTexture(73, assets.getTexture(AssetIDs.Textures.BACKGROUND_WATERFALL));
		nativeAddTexture(74, assets.getTexture(AssetIDs.Textures.BACKGROUND_WATERFALL2));
		nativeAddTexture(75, assets.getTexture(AssetIDs.Textures.BACKGROUND_ROAD));
		nativeAddTexture(76, assets.getTexture(AssetIDs.Textures.BACKGROUND_FOREST_RAYS));
		nativeAddTexture(77, assets.getTexture(AssetIDs.Textures.BACKGROUND_BROOK));
		nativeAddTexture(78, assets.getTexture(AssetIDs.Textures.BACKGROUND_AUTUMN));
		nativeAddTexture(79, assets.getTexture(AssetIDs.Textures.BACKGROUND_TREES));
		nativeAddTexture(80, assets.getTexture(AssetIDs.Textures.BACKGROUND_TITLE));
		nativeAddTexture(81, assets.getTexture(AssetIDs.Textures.BACKGROUND_MAIN));
		
		nativeAddTexture(44, assets.getTexture(AssetIDs.Textures.WORLD_MAP));
		nativeAddTexture(45, assets.getTexture(AssetIDs.Textures.WORLD_MAP_CHAR));
		nativeAddTexture(46, assets.getTexture(AssetIDs.Textures.WORLD_MAP_LOCK));
		nativeAddTexture(47, assets.getTexture(AssetIDs.Textures.WORLD_MAP_SUB));
		nativeAddTexture(48, assets.getTexture(AssetIDs.Textures.WORLD_MAP_SUB_COMPLETE));
		nativeAddTexture(49, assets.getTexture(AssetIDs.Textures.WORLD_MAP_SUB_NOTCOMPLETE));
		
		// HUD stuff
		nativeAddTexture(50, assets.getTexture(AssetIDs.Textures.HUD_LEVELCOMPLETE));
		nativeAddTexture(51, assets.getTexture(AssetIDs.Textures.HUD_GAMEOVER));
		
		nativeAddTexture(52, assets.getTexture(AssetIDs.Textures.HUD_SPEEDUP));
		
		nativeAddTexture(52, assets.getTexture(AssetIDs.Textures.HUD_SPEEDUP));
		nativeAddTexture(53, assets.getTexture(AssetIDs.Textures.HUD_ROWIZONTAL));
		nativeAddTexture(54, assets.getTexture(AssetIDs.Textures.HUD_SQUARED));
		nativeAddTexture(55, assets.getTexture(AssetIDs.Textures.HUD_RINGO));
		nativeAddTexture(56, assets.getTexture(AssetIDs.Textures.HUD_SCORE));
		nativeAddTexture(57, assets.getTexture(AssetIDs.Textures.HUD_CLOCK));
		nativeAddTexture(58, assets.getTexture(AssetIDs.Textures.HUD_COMBO));

		nativeAddTexture(59, assets.getTexture(AssetIDs.Textures.HUD_POWERUPWHEEL));

		nativeAddTexture(60, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON1));
		nativeAddTexture(61, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON2));
		nativeAddTexture(62, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON3));
		nativeAddTexture(63, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON4));
		nativeAddTexture(64, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON5));
		nativeAddTexture(65, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON6));
		nativeAddTexture(66, assets.getTexture(AssetIDs.Textures.HUD_POWERUPICON7));
		
		nativeAddTexture(68, assets.getTexture(AssetIDs.Textures.HUD_PROGRESSFILL));
		
		nativeAddTexture(71, assets.getTexture(AssetIDs.Textures.HUD_BUTTON));
		
		nativeAddTexture(85, assets.getTexture(AssetIDs.Textures.BUBBLE_PARTICLE));
		
		// These textures are looked up by file name rather than a constant id.
		nativeAddTexture(87, assets.getTexture(assets.getTextureID("Sparkle_Particle.png")));
		nativeAddTexture(88, assets.getTexture(assets.getTextureID("Rock_Particle.png")));
		nativeAddTexture(89, assets.getTexture(assets.getTextureID("Ice_Particle.png")));
		nativeAddTexture(90, assets.getTexture(assets.getTextureID("Fire_Particle.png")));
		nativeAddTexture(84, assets.getTexture(AssetIDs.Textures.LEAF_PARTICLE));
		nativeAddTexture(83, assets.getTexture(assets.getTextureID("WaterPillar_top.png")));
		
		// Add sprite animations
		// 0 - Leaf Animation
		createNativeAnim(assets, 0, "Leaf", 32, 50);
		
		// First load initializes the game and scores; recreation only restarts native graphics,
		// keeping game state.
		if (isRecreate){
			nativeInitGraphics();
		}else{
			
			mGameMan.Initialize();
			try {
				ScoreManager.LoadScore(mContext);
			} catch (IOException e) {
				
			}
		}
		
		// Tells the activity loading has finished so the splash screen can be dismissed.
		Message msg = Message.obtain();
		msg.what = 0;
		
		mContext.splashHandler.sendMessage(msg);
		
		// Every later surface creation takes the recreate path.
		this.isRecreate = true;
	}
	
	/**
	 * nId is not passed on; the animation is always registered as id 0.
	 */
	private void createNativeAnim(Assets assets, int nId, String filePrefix, int frameCount, int msPerFrame)
	{
		// Pairs of (texture id, milliseconds per frame)
		int[] animFrames = new int[frameCount*2];
		
		for (int i = 0; i < frameCount; i++){
			// Frames are read from files named prefix1.png through prefixN.png, e.g. Leaf1.png to
			// Leaf32.png.
			animFrames[(i*2)] = assets.getTexture(assets.getTextureID(filePrefix + (i + 1) + ".png"));
			animFrames[(i*2)+1] = msPerFrame;
		}
        
		nativeAddSpriteAnimation(0, animFrames);
	}
	
	/**
	 * Copies mesh data out of its buffers into arrays for native code: 32 bytes per vertex and 2
	 * bytes (16-bit) per index, e.g. 100 vertices give a 3200-byte vbo.
	 */
	private void createNativeMesh(Assets assets, int nId, int vId, int tId){
		UFFLoader.UffMesh mesh = assets.getMesh(vId);
		byte[] vbo = new byte[mesh.nVertices * 32];
		// Rewinding before get ensures the whole buffer is copied even if it was read before.
		mesh.vboByteBuffer.position(0);
		mesh.vboByteBuffer.get(vbo);
		
		byte[] ibo = new byte[mesh.nIndices * 2];
		mesh.indexByteBuffer.position(0);
		mesh.indexByteBuffer.get(ibo);
		int tex = assets.getTexture(tId);
		nativeCreateMesh(nId, vbo, ibo, tex);
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}
	
	/**
	 * Time in units of 10 microseconds, used only for profiling counters.
	 */
	private static long getTimeMs100(){
		return System.nanoTime() / 10000;
	}

	/**
	 * Per frame: sound, then game logic and scores, then rendering; each phase's elapsed time is
	 * accumulated into mWorkingProfTimes.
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
		
		mGameMan.GetGoBackToMainMenu(mGameMan.GoBackToMainMenu);
		
		// The native flag is copied into GoBackToMainMenu; the return to the menu is posted to the
		// UI thread because this runs on the GL thread.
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
