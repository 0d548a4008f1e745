package selberel.android.liquidas;

import android.os.Handler;
import android.os.Message;

public class GameInterface {
	//HUD mode, these must agree with the values declared at HUDManager
	static final int HUDMode_InGame  = 0;
	static final int HUDMode_End     = 1;
	static final int HUDMode_Complete = 2;
	static final int HUDMode_Menu     = 3;
	static final int HUDMode_WorldMap = 4;
	static final int HUDMode_WorldMapSubLevels = 5;
			
	public byte[] GoBackToMainMenu = new byte[1];	
	/**
	 * A message with arg1 of 0 resumes and any other value pauses.
	 */
	public Handler PauseHandler = new Handler() {
        public void handleMessage(Message msg) {
        	pause(msg.arg1 == 0 ? false : true);
        }
    };
    public MenuInterface MenuMan;	
    											
	public GameInterface() {
		GoBackToMainMenu[0] = 0;		
		started = false;
		initialized = false;
		MenuMan     = null;
	}
	
	static long getTimeMs() {
		return System.nanoTime() / 1000000;
	}
	
	public native int nativeGetHudMode();
	public native void nativeSetHudMode(int hudMode);
	
	public native void nativeSetExperienceHide(boolean hide);
	
	public native void nativeSetDifficulty(int difficulty);
	
	public native void nativeHudPause();
	public native void nativeHudUnPause();
	
	public native void nativeChangeToTitleBackground();
	public native void nativeChangeToLevelBackground();
	
	//Start the game and reset the frame timer
	public synchronized void BioGenesisStartGame() {
		// Does nothing until Initialize has run, so the frame timer only starts for an initialized
		// game.
		if (initialized) {
		    StartGame();
		    started = true;
		    paused = false;
			prevTime  = getTimeMs();
		}
	}
	
	private synchronized void pause(boolean cond) {
		// On resume, the timer is reset so the paused time is not counted as one long frame.
		if (!cond && (paused == true)) {
			prevTime = getTimeMs();
		}
		paused = cond;
		nativePause(paused);		
	}
	
	
	public synchronized boolean IsInitialized() {
		return initialized;
	}
	
	public synchronized void  BioGenesisUpdate() {
		if (initialized) {
			long curTime = getTimeMs();		
			// While paused or on the world map or end screens, prevTime is set to now, so
			// frameTime is 0. For example, 500 ms on the map gives 0 instead of 500 on the next
			// frame.
			if ( paused || (nativeGetHudMode() == HUDMode_WorldMap ) ||
					       (nativeGetHudMode() == HUDMode_End)   ||
					       (nativeGetHudMode() == HUDMode_WorldMapSubLevels)   ) {
				prevTime = curTime;
			}
			
			// With a frame at 1016 ms after one at 1000 ms, frameTime is 16.
			frameTime = curTime - prevTime;
			prevTime  = curTime;			
			GameUpdate(frameTime, paused);
		}
	}
		
	//Initialize the game and the menu once
	public synchronized void Initialize() {
		// InitGame and menu setup run only on the first call; later calls only set the flag again.
		if (initialized == false) {
			InitGame();
			MenuMan = new MenuInterface();
			//Initialize the menu
			MenuMan.SetMenu(2);		
			//Set the mode to singleplayer
			MenuMan.SetGameMode(0);
			//Set singleplayer type (story)
			MenuMan.SetSinglePlayerGameMode(0);
		}
		initialized = true;
	}
		
	//Whether to free all the memory
	public synchronized void DestroyGame() {
		nativeDestroyGame();
	}
	
	public synchronized int GetLastScoreIndex() {
		return GetLastScoreIndexNative();
	}
	
	public synchronized void SetLastScoreName(byte[] buffer, int length) {
		SetLastScoreNameNative(buffer, length);
	}
	
	//Whether to free all the memory
	private native void nativeDestroyGame();
	
	//Whether to init states and scripts
	private native void InitGame();

	//Whether to start the game
	private native void StartGame();
	
	//Get the last scores
	private static native int GetLastScoreIndexNative();
	private static native void SetLastScoreNameNative(byte[] buffer, int length);	
	
	//Whether to call game update
	private native void GameUpdate(long frameTime, boolean pause);
	//Return GoBackToMainMenu
	public static native void GetGoBackToMainMenu(byte[] GoBackToMainMenu);
	private native void  nativePause(boolean cond);
			
	private boolean initialized;
	boolean paused;
	boolean started;
	private long prevTime;
	private long frameTime;
}
