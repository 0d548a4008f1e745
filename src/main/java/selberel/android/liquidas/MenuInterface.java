/*
 * Passes menu, game mode and single-player mode choices to native code through thin wrappers, and
 * only the single-player mode is also kept on the Java side in singlePlayerMode.
 */
package selberel.android.liquidas;

public class MenuInterface {

	//Game modes
	public static int GameMode_SinglePlayer    = 1;
	//Gameplay mode
	public static int SingleplayerMode_Story = 1;
	public static int SingleplayerMode_EndlessSurvival      = 3;
	public static int SingleplayerMode_TimedSurvival      = 4;

	
	
	public int singlePlayerMode;	
	public MenuInterface(){	
		singlePlayerMode    = 0;
 
	}
		
	public native void SetCurMenu(int type);
	public native void SetCurGameMode(int type);
	public native void SetSPGameMode(int type);
	public native boolean SetEndlessVariants(boolean value);
	public void SetMenu(int type) {
		SetCurMenu(type);
	}
	public void SetGameMode(int type) {
		SetCurGameMode(type);
	}
	public void SetSinglePlayerGameMode(int type) {
		singlePlayerMode = type;
		SetSPGameMode(type);
		
	}
	/**
	 * The boolean returned by the native SetEndlessVariants is ignored here.
	 */
	public void SetEnabledVariants(boolean value)
	{
		SetEndlessVariants(value);
	}
	
}
