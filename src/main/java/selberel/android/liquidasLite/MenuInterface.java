/*
 * Java facade over the native menu state; each setter forwards straight to its native counterpart.
 * SetSinglePlayerGameMode also keeps the value in singlePlayerMode so Java code can read the
 * current mode. SetEnabledVariants drops the boolean that the native call returns.
 */
package selberel.android.liquidasLite;

public class MenuInterface {
	public static int GameMode_SinglePlayer = 1;
	public static int SingleplayerMode_Story = 1;
	public static int SingleplayerMode_EndlessSurvival = 3;
	public static int SingleplayerMode_TimedSurvival = 4;
	public int singlePlayerMode = 0;
	
	public native void SetCurMenu(int menu);
	
	public void SetMenu(int menu){
		SetCurMenu(menu);
	}
	
	public native void SetCurGameMode(int gameMode);
	
	public void SetGameMode(int gameMode){
		SetCurGameMode(gameMode);
	}
	
	public native void SetSPGameMode(int singlePlayerMode);
	
	public void SetSinglePlayerGameMode(int singlePlayerMode){
		this.singlePlayerMode = singlePlayerMode;
		SetSPGameMode(singlePlayerMode);
	}
	
	public native boolean SetEndlessVariants(boolean enabled);
	
	public void SetEnabledVariants(boolean enabled){
		SetEndlessVariants(enabled);
	}
}
