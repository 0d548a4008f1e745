/*
 * Thin synchronized wrapper around the native game engine, driven from the renderer's per-frame
 * loop and from UI events. Initialize must run first; until it has, BioGenesisStartGame and
 * BioGenesisUpdate do nothing. Each update measures wall-clock milliseconds since the previous one
 * and passes that to the native GameUpdate. Pause requests arrive as Handler messages, and every
 * public entry point locks on this instance, so the GL thread and the handler's thread never
 * interleave.
 */
package selberel.android.liquidasLite;

import android.os.Handler;
import android.os.Message;

public class GameInterface {
	private long prevTime;
	private long frameTime;
	
	static final int HUDMode_InGame = 0;
	static final int HUDMode_End = 1;
	static final int HUDMode_Complete = 2;
	static final int HUDMode_Menu = 3;
	static final int HUDMode_WorldMap = 4;
	static final int HUDMode_WorldMapSubLevels = 5;
	
	/**
	 * One-byte out-parameter filled by the native GetGoBackToMainMenu; the renderer polls element
	 * 0 each frame.
	 */
	public byte[] GoBackToMainMenu = new byte[1];
	boolean started;
	
	/**
	 * Runs on the looper of the thread that built this object; a message with arg1 != 0 pauses the
	 * game, and 0 resumes it.
	 */
	public Handler PauseHandler = new Handler(){
		public void handleMessage(Message msg){
			pause(msg.arg1 != 0);
		}
	};
	
	public MenuInterface MenuMan;
	
	public GameInterface(){
		GoBackToMainMenu[0] = 0;
		started = false;
		initialized = false;
		MenuMan = null;
	}
	
	/**
	 * Uses nanoTime, which is monotonic, so frame deltas cannot go negative if the wall clock is
	 * changed.
	 */
	static long getTimeMs(){
		return System.nanoTime() / 1000000;
	}
	
	public synchronized void BioGenesisStartGame(){
		if (initialized){
			StartGame();
			started = true;
			
			paused = false;
			prevTime = getTimeMs();
		}
	}
	
	boolean paused;
	private synchronized void pause(boolean status){
		// Resetting prevTime on resume keeps the time spent paused out of the next frame's delta.
		if (!status && paused){
			prevTime = getTimeMs();
		}
		
		paused = status;
		
		nativePause(status);
	}
	
	private boolean initialized;
	
	public synchronized boolean IsInitialized(){
		return initialized;
	}
	
	public synchronized void BioGenesisUpdate(){
		
		if (initialized){
			long curTime = getTimeMs();
			// Time is frozen while paused and in the world map, sub-level map and end screens. For
			// example, with prevTime 1000 and curTime 1016 the delta is 16 in play but 0 in those
			// states.
			if (paused || nativeGetHudMode() == HUDMode_WorldMap || nativeGetHudMode() == HUDMode_End || nativeGetHudMode() == HUDMode_WorldMapSubLevels){
				prevTime = curTime;
			}
			frameTime = curTime - prevTime;

			
			prevTime = curTime;  			
			
			GameUpdate(frameTime, paused);
		}
	}

    private native void StartGame();
    private native void GameUpdate(long frameTime, boolean paused);
    private native void nativePause(boolean pause);
    public native int nativeGetHudMode();
    public native void nativeSetHudMode(int hudMode);
    public native void nativeHudPause();
    public native void nativeHudUnPause();
    
    public native void nativeChangeToTitleBackground();
    public native void nativeChangeToLevelBackground();
    public native void nativeSetDifficulty(int difficulty);
	public native void nativeSetExperienceHide(boolean hide);
	
    public static native void GetGoBackToMainMenu(byte[] goBack);
    
    /**
     * The menu setup runs only on the first call; later calls just leave initialized true.
     */
    public synchronized void Initialize(){
    	if (!initialized){
			InitGame();
			MenuMan = new MenuInterface();
			
			MenuMan.SetMenu(2);
			MenuMan.SetGameMode(0);
			MenuMan.SetSinglePlayerGameMode(0);
    	}
    	
    	initialized = true;
    }
    
    private native void InitGame();
    
    private native void nativeDestroyGame();
    
    public synchronized void DestroyGame()
    {
    	nativeDestroyGame();
    }

    private static native int GetLastScoreIndexNative();
    public synchronized int GetLastScoreIndex(){
    	return GetLastScoreIndexNative();
    }
    
    private static native void SetLastScoreNameNative(byte[] name, int length);
    public synchronized void SetLastScoreName(byte[] name, int length){
    	SetLastScoreNameNative(name, length);
    }
}
