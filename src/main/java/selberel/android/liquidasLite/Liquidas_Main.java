/*
 * Runs a game whose menus are overlay view groups stacked above an OpenGL surface view, and loads
 * the native library the game needs. onCreate shows a splash and wires the buttons, then posts a
 * message that creates and initializes the surface view about 100 ms later; until that message
 * runs, mGLView is null. Click listeners, the back key and the lifecycle callbacks switch which
 * overlay is visible and pass HUD mode, difficulty, pause and start requests to the game manager
 * reached through mGLView. Handlers receive messages that hide the splash, return to the main menu
 * and show frame timings. prevHUDMode and CurScoreView hold state shared between the pause and
 * score listeners.
 */
package selberel.android.liquidasLite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Liquidas_Main extends Activity {
	
    public static final int LITE = 1;
    
	/**
	 * Null until InitializationHandler runs, about 100 ms after onCreate; most listeners and
	 * lifecycle methods test it before use so taps or pauses in that window do nothing.
	 */
	private LiquidasRendererSurfaceView mGLView;
	
	/**
	 * Shown and raised in onCreate; hidden only when splashHandler gets message 0.
	 */
	private ViewGroup vgSplash;
	/**
	 * Debug overlay whose text TimeUiHandler rewrites on every profile message.
	 */
	private TextView frameTimeText;
	
	
    /**
     * Values passed to nativeSetHudMode and compared with nativeGetHudMode; onBackPressed treats
     * the two world map modes differently from all others.
     */
    static final int HUDMode_InGame		= 0;
    static final int HUDMode_End		= 1;
    static final int HUDMode_Complete	= 2;
    static final int HUDMode_Menu		= 3;
    static final int HUDMode_WorldMap   = 4;
    static final int HUDMode_WorldMapSubLevels = 5;

    
	static {
        // Runs once when the class is first loaded, so the library is in place before any activity
        // instance creates the surface view.
        System.loadLibrary("Athena_Core");	    	
	}
	
	@Override
	public void onDestroy() {
		// If the activity is destroyed within the first 100 ms, mGLView is still null and there is
		// no game or sound to close.
		if( mGLView != null ) {
			mGLView.GetGameMan().DestroyGame();
			mGLView.GetSoundMan().Close();
		}

		super.onDestroy();
		// Ends the whole process after teardown, so the next launch starts with fresh static state
		// and loads the library again.
		System.exit(0);
	}

	private View.OnClickListener mQuitListener = new View.OnClickListener() {			
		public void onClick(View v) {
			// Finishing leads to onDestroy, which closes the game and sound and exits the process.
			finish();
		}
	};
	
    /**
     * Index of the high-score table being viewed; next and back listeners keep it in the range 0
     * to 2.
     */
    int CurScoreView = 0;
    /**
     * HUD mode saved by pauseGame and by the pause menu's main-menu path, and restored when a
     * resume button is pressed.
     */
    int prevHUDMode = 0;
  
    /**
     * Shared by the story, timed, variant on/off and difficulty buttons; the branch is chosen by
     * comparing v with each looked-up button, and nothing happens while the game manager has no
     * MenuMan.
     */
    private View.OnClickListener mPlayListener = new View.OnClickListener() {			
    	public void onClick(View v) {
    		         
    		MenuInterface i = mGLView.GetGameMan().MenuMan;      
    		if( i != null ) {  
    			Button storyBtn = (Button)findViewById(R.id.button_start_story);
    			Button timedBtn = (Button)findViewById(R.id.button_start_timed);    			
    			Button varOnBtn = (Button)findViewById(R.id.button_var_on);
    			Button varOffBtn = (Button)findViewById(R.id.button_var_off);
    			Button easyBtn = (Button)findViewById(R.id.button_easy);
    			Button mediumBtn = (Button)findViewById(R.id.button_medium);
    			Button hardBtn = (Button)findViewById(R.id.button_hard);
    			
    			// Every button except story leaves the main menu and unpauses the HUD here,
    			// because story only opens the difficulty menu and its game starts when a
    			// difficulty button later comes back through this listener.
    			if( v != storyBtn )
    			{
    				ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
    				vMainMenu.setVisibility( View.INVISIBLE );
    				i.SetMenu(6);
    				i.SetGameMode(MenuInterface.GameMode_SinglePlayer);
    				mGLView.GetGameMan().nativeHudUnPause();
    			}
    			
	    		if( v == storyBtn ) {
	    			ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
	    			vMainMenu.setVisibility( View.INVISIBLE );
	    			
	    			ViewGroup vDifficulty = (ViewGroup)findViewById(R.id.menu_difficulty);
	    			vDifficulty.setVisibility( View.VISIBLE );
	    			vDifficulty.bringToFront();
	    		} else if( v == timedBtn )  {    			
	    			mGLView.GetGameMan().nativeSetHudMode( HUDMode_InGame );
	    			i.SetSinglePlayerGameMode(MenuInterface.SingleplayerMode_TimedSurvival);
	    		} else if( v == easyBtn || v == mediumBtn || v == hardBtn ) { 
    				ViewGroup vDifficulty = (ViewGroup)findViewById(R.id.menu_difficulty);
	    			vDifficulty.setVisibility( View.INVISIBLE );
	    			
	    			int DifficultyType = 0;
	    			if( v == easyBtn )
	    				DifficultyType = 0;
	    			else if( v == mediumBtn )
	    				DifficultyType = 1;
	    			else if( v == hardBtn )
	    				DifficultyType = 2;
	    			
	    			mGLView.GetGameMan().nativeSetDifficulty( DifficultyType);
	    			mGLView.GetGameMan().nativeSetHudMode( HUDMode_WorldMap );
	    			i.SetSinglePlayerGameMode(MenuInterface.SingleplayerMode_Story);
	    		}
	    		else if( v == varOnBtn || v == varOffBtn ) {
	    			// The on button passes true and the off button false, before an endless
	    			// survival game starts in-game.
	    			i.SetEnabledVariants( (v == varOnBtn) );	    			
	    			ViewGroup vEndlessMenu = (ViewGroup)findViewById(R.id.menu_endless);
	    			vEndlessMenu.setVisibility( View.INVISIBLE );
	    			mGLView.GetGameMan().nativeSetHudMode( HUDMode_InGame );
	    			i.SetSinglePlayerGameMode(MenuInterface.SingleplayerMode_EndlessSurvival);
	    		}
    			// Every button but story starts the game once its mode has been set above.
    			if( v != storyBtn )
    				mGLView.GetGameMan().BioGenesisStartGame();
    		}  			    		
    	}
	};
	
    /**
     * The endless button swaps the main menu for the unlock screen.
     */
    private View.OnClickListener mEndlessListener = new View.OnClickListener() {			
    	public void onClick(View v) {
    		ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
			vMainMenu.setVisibility( View.INVISIBLE );
			ViewGroup vUnlockMenu = (ViewGroup)findViewById(R.id.menu_unlock);
			vUnlockMenu.setVisibility( View.VISIBLE );
			vUnlockMenu.bringToFront();
    	}
	};
	
    /**
     * A tap anywhere on the unlock screen returns to the main menu.
     */
    private View.OnClickListener mUnlockListener = new View.OnClickListener() {			
    	public void onClick(View v) {
    		ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
			vMainMenu.setVisibility( View.VISIBLE );
			
			ViewGroup vUnlockMenu = (ViewGroup)findViewById(R.id.menu_unlock);
			vUnlockMenu.setVisibility( View.INVISIBLE );	 
			vMainMenu.bringToFront();
    	}
	};
	
	/**
	 * Message 0 hides the splash; the debug text is raised again only when it is visible, so it
	 * stays above the views the splash covered. Other what values are ignored.
	 */
	public Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case 0:	
				vgSplash.setVisibility( View.INVISIBLE );
				if( frameTimeText != null && frameTimeText.getVisibility() != View.INVISIBLE) {
					frameTimeText.bringToFront();
				}
				break;
			}
		}
	};
	
	/**
	 * Message 0 ends a run. If the last score earned a table slot (index other than -1) outside
	 * story mode, the name entry screen opens so the player can record it; otherwise the HUD
	 * switches to menu mode and the main menu is shown. Example: a timed run with last score index
	 * 3 opens name entry.
	 */
	public Handler backToMainMenuHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case 0:
				MenuInterface menuI = mGLView.GetGameMan().MenuMan;
				if( mGLView.GetGameMan().GetLastScoreIndex() != -1
					&& menuI.singlePlayerMode != MenuInterface.SingleplayerMode_Story ) {
					ViewGroup vHighScore = (ViewGroup)findViewById(R.id.menu_name_entry);
					vHighScore.setVisibility( View.VISIBLE );					
					vHighScore.bringToFront();
				} else {
					mGLView.GetGameMan().nativeSetHudMode( HUDMode_Menu );	
					ViewGroup vScroll = (ViewGroup)findViewById(R.id.menu_main);
					vScroll.setVisibility( View.VISIBLE );
					vScroll.bringToFront();										
				}
				break;
			}
		}
	};
		
	/**
	 * msg.obj must be a ProfileTimes. The Java time is whatever the frame spends outside the three
	 * measured parts: frame 16, render 8, sound 2, game 4 gives Java 2.
	 */
	public Handler TimeUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			LiquidasRenderer.ProfileTimes t = (LiquidasRenderer.ProfileTimes)msg.obj;
			frameTimeText.setText("Render:    " + t.RenderTime + "\n" + 
								  "Sound:       " + t.SoundTime + "\n" +
								  "Game:     " + t.GameTime + "\n" +
								  "Java:     " + (t.FrameTime - (t.RenderTime + t.SoundTime + t.GameTime)) + "\n" +
								  "Frame: " + t.FrameTime
					);				
		}
	};
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
                
        vgSplash = (ViewGroup)findViewById(R.id.splash_screen);
        vgSplash.setVisibility( View.VISIBLE );
        
        frameTimeText = (TextView)findViewById(R.id.debug_fps);
        // Raising the debug text first and the splash after leaves the splash on top of everything
        // while it shows.
        frameTimeText.bringToFront();
        
        vgSplash.bringToFront(); 
                
        Button storyBtn = (Button)findViewById(R.id.button_start_story);
        Button endlessBtn = (Button)findViewById(R.id.button_start_endless);
        Button timedBtn = (Button)findViewById(R.id.button_start_timed);
        Button enableVarBtn = (Button)findViewById(R.id.button_var_on);
        Button disableVarBtn = (Button)findViewById(R.id.button_var_off);
        Button creditsBtn = (Button)findViewById(R.id.button_credits);
        Button creditsToMain = (Button)findViewById(R.id.button_main_menu3);
        
        ViewGroup vgUnlockScreen = (ViewGroup)findViewById(R.id.menu_unlock);
        // The unlock screen is a whole view group that closes on any tap, not a button.
        vgUnlockScreen.setOnClickListener( mUnlockListener );                    	         
        
        storyBtn.setOnClickListener( mPlayListener );
        endlessBtn.setOnClickListener( mEndlessListener );
        timedBtn.setOnClickListener( mPlayListener );
        enableVarBtn.setOnClickListener( mPlayListener );
        disableVarBtn.setOnClickListener( mPlayListener );
        creditsBtn.setOnClickListener( creditsMenuListener );
        creditsToMain.setOnClickListener( creditsMenuClicked );
        
        Button resumeBtn = (Button)findViewById(R.id.button_resume);
        resumeBtn.setOnClickListener( pauseMenuClicked );
        
        Button resumeBtnSp = (Button)findViewById(R.id.button_resume_sp);
        resumeBtnSp.setOnClickListener( pauseMenuClicked );
      
        Button mainMenuBtn = (Button)findViewById(R.id.button_main_menu);
        mainMenuBtn.setOnClickListener( pauseMenuClicked );
        
        Button scoreBtn = (Button)findViewById(R.id.button_high_scores);
        scoreBtn.setOnClickListener( scoreMenuListener );                
                
        Button mainMenuBtn2 = (Button)findViewById(R.id.button_main_menu2);
        mainMenuBtn2.setOnClickListener( scoreMenuClicked );
        
        Button easyBtn = (Button)findViewById(R.id.button_easy);
        easyBtn.setOnClickListener( mPlayListener );
        Button mediumBtn = (Button)findViewById(R.id.button_medium);
        mediumBtn.setOnClickListener( mPlayListener );
        Button hardBtn = (Button)findViewById(R.id.button_hard);
        hardBtn.setOnClickListener( mPlayListener );
       
        Button nameAcceptBtn = (Button)findViewById(R.id.button_name_ok);
        nameAcceptBtn.setOnClickListener( scoreNameOKListener );
        
        Button nameCancelBtn = (Button)findViewById(R.id.button_name_cancel);
        nameCancelBtn.setOnClickListener( scoreNameBackListener );
        
        // The surface view is built later through a delayed message so the layout and splash can
        // appear first; the activity rides in obj for the handler to use.
        Message msg = Message.obtain();
        msg.what = INITIALIZE;
        msg.obj = this;
        InitializationHandler.sendMessageDelayed( msg, 100 );
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pause can arrive before initialization, so the surface view and sound are touched only
        // once they exist.
        if( mGLView != null ) {
        	mGLView.onPause();
        	if( mGLView.GetSoundMan() != null )
        		mGLView.GetSoundMan().Pause();
        }
        // Runs even before initialization; pauseGame shows the pause menu only when the main menu
        // is hidden and skips the game calls while mGLView is null.
        pauseGame();
        
        // Pairs with the registration in onResume.
        unregisterReceiver( mBatteryLowReciever );
        
    }
    /**
     * Message code used only between onCreate and InitializationHandler.
     */
    private final int INITIALIZE = -2139062144;
    
    private Handler InitializationHandler = new Handler() {
    	public void handleMessage( Message msg ) {
    		switch( msg.what ) {
    	        case INITIALIZE:
    				// Creates the surface view with the activity passed in the message, then
    				// initializes the game before the view joins the layout.
    				mGLView = new LiquidasRendererSurfaceView((Liquidas_Main)msg.obj);
    		        mGLView.setId(21);        
    		        
    		        
    		        //Initialize our libraries and what not        
    		        mGLView.InitializeGame();
    		                
    		        ViewGroup base = (ViewGroup)findViewById(R.id.base_screen);
    		        // addView appends the surface as the last child, which draws it above the
    		        // menus, so the main menu and splash are raised again below to stay visible
    		        // over it.
    		        base.addView(mGLView);

    		        ViewGroup vScroll = (ViewGroup)findViewById(R.id.menu_main);    		
    		        vScroll.bringToFront();    		        
    		        
    		        vgSplash.bringToFront();
    		        break;
    		}
    		
    	}
    };

    

    /**
     * Pauses the game when the system reports low battery; it is registered only between onResume
     * and onPause.
     */
    private BroadcastReceiver mBatteryLowReciever = new BroadcastReceiver() {
    	public void onReceive(Context context, Intent i) {
    		pauseGame();
    	}
    };
    
    
    @Override
    protected void onResume() {
        super.onResume();        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        // Registered before the null check so a low battery broadcast can pause even before the
        // surface view exists.
        registerReceiver( mBatteryLowReciever, filter );
        if( mGLView != null ) {
        	mGLView.onResume();
        	if( mGLView.GetSoundMan() != null )
        		mGLView.GetSoundMan().Resume();
        }
    }
    
    /**
     * With the main menu showing, back falls through to the default, which finishes the activity.
     * On the world map modes it returns straight to the main menu. Otherwise it closes the first
     * visible overlay in the order pause, endless, difficulty, high score, credits, unlock, and
     * with none showing it pauses the game.
     */
    @Override 
    public void onBackPressed() {
    	ViewGroup vPauseMenu = (ViewGroup)findViewById(R.id.menu_pause);
    	ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
    	ViewGroup vEndlessMenu = (ViewGroup)findViewById(R.id.menu_endless);
    	ViewGroup vHighScoreMenu = (ViewGroup)findViewById(R.id.menu_high_score);
    	ViewGroup vgMainMenu = (ViewGroup)findViewById(R.id.main_scroll_layout);
    	ViewGroup vUnlockMenu = (ViewGroup)findViewById(R.id.menu_unlock);
    	ViewGroup vCreditsMenu = (ViewGroup)findViewById(R.id.menu_credits);    	
    	ViewGroup vDifficultyMenu = (ViewGroup)findViewById(R.id.menu_difficulty);
    	
    	// All visibility flags are read before any view changes, so closing one overlay cannot
    	// make a later branch fire in the same press.
    	boolean showingPause = vPauseMenu.getVisibility() == View.VISIBLE ? true : false;
    	boolean showingMain = vMainMenu.getVisibility() == View.VISIBLE ? true : false;
    	boolean showingEndless = vEndlessMenu.getVisibility() == View.VISIBLE ? true : false;
    	boolean showingHighScore = vHighScoreMenu.getVisibility() == View.VISIBLE ? true : false;
    	boolean showingUnlock = vUnlockMenu.getVisibility() == View.VISIBLE ? true : false;
    	boolean showingCredits = vCreditsMenu.getVisibility() == View.VISIBLE ? true : false;
    	boolean showingDifficulty = vDifficultyMenu.getVisibility() == View.VISIBLE ? true : false;
    	
      	
    	if( showingMain )
    	{    		    			
    		super.onBackPressed();
    	} //On the world map, back returns straight to the main menu
    	else if( mGLView.GetGameMan().nativeGetHudMode() != HUDMode_WorldMap &&
    				mGLView.GetGameMan().nativeGetHudMode() != HUDMode_WorldMapSubLevels)
    	{
    		// Leaving the pause menu for the main menu also swaps the game to its title
    		// background.
    		if( showingPause ) {
    			vPauseMenu.setVisibility( View.INVISIBLE );
    			vMainMenu.setVisibility( View.VISIBLE );
    			vMainMenu.bringToFront();
    			
    			Button resumeBtn = (Button)findViewById(R.id.button_resume_sp); 
		        resumeBtn.getParent();
		        
    			mGLView.GetGameMan().nativeChangeToTitleBackground();
    		}
    		else if( showingEndless ) {    			
    			vEndlessMenu.setVisibility( View.INVISIBLE );
    			vMainMenu.setVisibility( View.VISIBLE );
    			vMainMenu.bringToFront();
    			
    		} 
    		else if( showingDifficulty ) {
    			vDifficultyMenu.setVisibility( View.INVISIBLE );
    			vMainMenu.setVisibility( View.VISIBLE );
    			vMainMenu.bringToFront();    			
    		} else if( showingHighScore ) {
				// Opening high scores or credits hides the experience display, so closing either
				// shows it again.
				mGLView.GetGameMan().nativeSetExperienceHide( false );
    			vHighScoreMenu.setVisibility( View.INVISIBLE );
    			vMainMenu.setVisibility( View.VISIBLE );
    			vMainMenu.bringToFront();    			
    		} else if( showingCredits ) {
				mGLView.GetGameMan().nativeSetExperienceHide( false );
				vCreditsMenu.setVisibility( View.INVISIBLE );
    			vMainMenu.setVisibility( View.VISIBLE );
    			vMainMenu.bringToFront();    			
    		} else if( showingUnlock ) {
				vUnlockMenu.setVisibility( View.INVISIBLE );
    			vMainMenu.setVisibility( View.VISIBLE );
    			vMainMenu.bringToFront();    			
    		}
    		else {
    			// No overlay is up, so the player is in game and back pauses.
    			pauseGame();
    		}
    	}
    	else {
    		// sendMessage only queues the message, so the handler runs after this method returns
    		// and after the native calls below; it then shows either name entry or the main menu.
    		Message done = Message.obtain();
			done.what = 0;
			backToMainMenuHandler.sendMessage( done );
			
			mGLView.GetGameMan().nativeSetExperienceHide( false );
			mGLView.GetGameMan().nativeSetHudMode( HUDMode_Menu );
    		mGLView.GetGameMan().nativeHudPause();    				
    		mGLView.GetGameMan().nativeChangeToTitleBackground();
    	}
    }
    
    /**
     * Always opens on table 0 and hides the experience display while the scores show.
     */
    private View.OnClickListener scoreMenuListener = new View.OnClickListener() {		
    	public void onClick(View v) {    		
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;
    		
    		CurScoreView = 0;
    		ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
    		vMainMenu.setVisibility( View.INVISIBLE );    			
    		
    		ViewGroup vHighScore = (ViewGroup)findViewById(R.id.menu_high_score);
    		mGLView.GetGameMan().nativeSetExperienceHide( true );    			
    		vHighScore.setVisibility( View.VISIBLE );    			
    		vHighScore.bringToFront();
    		
    		setScoreTable( CurScoreView );   			
    	}
	};
	
    private View.OnClickListener scoreMenuNextListener = new View.OnClickListener() {		
    	public void onClick(View v) {
    		
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;
    		
    		// Steps forward and wraps, 2 becomes 0.
    		CurScoreView = (CurScoreView+1) % 3;
    		setScoreTable( CurScoreView );    			
    	}
	};
	
    private View.OnClickListener scoreMenuBackListener = new View.OnClickListener() {		
    	public void onClick(View v) {
    		
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;
    		
    		// Steps back and wraps, 0 becomes 2.
    		CurScoreView--;
    		if( CurScoreView < 0 ) CurScoreView = 2;
    		setScoreTable( CurScoreView );    			
    	}
	};
	
    /**
     * Returns from the high-score screen to the main menu and shows the experience display again.
     */
    private View.OnClickListener scoreMenuClicked = new View.OnClickListener() {			
    	public void onClick(View v) {
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;
    		ViewGroup vHighScore = (ViewGroup)findViewById(R.id.menu_high_score);
			vHighScore.setVisibility( View.INVISIBLE );
			ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
			mGLView.GetGameMan().nativeSetExperienceHide( false );
			vMainMenu.setVisibility( View.VISIBLE );
			vMainMenu.bringToFront();
    	}
	};
	
    private View.OnClickListener scoreNameOKListener = new View.OnClickListener() {			
    	public void onClick(View v) {
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;
    		
	        EditText et = (EditText)findViewById(R.id.name_box);
	        
	        Editable eNam = et.getText();
	        // The name goes into a 16-char buffer; unused slots stay 0, so shorter names are
	        // zero-padded. Each char is narrowed to its low 8 bits, so "Ann" becomes 'A','n','n'
	        // followed by thirteen zero bytes, passed with length 3.
	        char[] nameBytes = new char[16];	        
	        eNam.getChars(0, eNam.length(), nameBytes, 0);
	        byte[] finalName = new byte[16];
	        for( int i = 0; i < 16; i++ )
	        	finalName[i] = (byte)nameBytes[i];
	        
	        mGLView.GetGameMan().SetLastScoreName( finalName, eNam.length() );							        
	        
	        ViewGroup vNameMenu = (ViewGroup)findViewById(R.id.menu_name_entry);
			vNameMenu.setVisibility( View.INVISIBLE );
			
			ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
			vMainMenu.setVisibility( View.VISIBLE );
			vMainMenu.bringToFront();			
    	}
	};
	
    /**
     * Closes name entry without storing a name.
     */
    private View.OnClickListener scoreNameBackListener = new View.OnClickListener() {			
    	public void onClick(View v) {
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;
    		
	        ViewGroup vNameMenu = (ViewGroup)findViewById(R.id.menu_name_entry);
			vNameMenu.setVisibility( View.INVISIBLE );
			ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
			vMainMenu.setVisibility( View.VISIBLE );
			vMainMenu.bringToFront();       
    	}
	};
	
    /**
     * Opens credits over a hidden main menu and hides the experience display while they show.
     */
    private View.OnClickListener creditsMenuListener = new View.OnClickListener() {			
    	public void onClick(View v) {
    		
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;
    		
    		ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
			vMainMenu.setVisibility( View.INVISIBLE );
			
			ViewGroup vCredits = (ViewGroup)findViewById(R.id.menu_credits);
			mGLView.GetGameMan().nativeSetExperienceHide( true );			
			vCredits.setVisibility( View.VISIBLE );
			vCredits.bringToFront();		
    	}
	};
	
    private View.OnClickListener creditsMenuClicked = new View.OnClickListener() {			
    	public void onClick(View v) {
    		
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;

	        ViewGroup vCreditsMenu = (ViewGroup)findViewById(R.id.menu_credits);
			vCreditsMenu.setVisibility( View.INVISIBLE );
			ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
			mGLView.GetGameMan().nativeSetExperienceHide( false );
			vMainMenu.setVisibility( View.VISIBLE );
			vMainMenu.bringToFront();   	
    	}
	};    
    
    /**
     * Attached to both resume buttons and the pause menu's main-menu button. Resume restores the
     * saved HUD mode and level background, unpauses, and sends arg1 0 to PauseHandler, the
     * opposite of pauseGame's arg1 1. The main-menu button saves the current mode and switches to
     * the title background and menu HUD.
     */
    private View.OnClickListener pauseMenuClicked = new View.OnClickListener() {			
    	public void onClick(View v) {
    		
    		if( mGLView == null || mGLView.GetGameMan() == null )
    			return;
    		
	        ViewGroup vPauseMenu = (ViewGroup)findViewById(R.id.menu_pause);
			vPauseMenu.setVisibility( View.INVISIBLE );
			ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
			ViewGroup vScroll = (ViewGroup)findViewById(R.id.main_scroll_layout);
			
			if( v == findViewById(R.id.button_resume) || v == findViewById(R.id.button_resume_sp)  ) {					
				mGLView.GetGameMan().nativeSetHudMode( prevHUDMode );   
				mGLView.GetGameMan().nativeChangeToLevelBackground();
				mGLView.GetGameMan().nativeHudUnPause();
				vMainMenu.setVisibility( View.INVISIBLE );
				
                Message m = Message.obtain();
                m.arg1 = 0;
                mGLView.GetGameMan().PauseHandler.sendMessage(m);            
			} else {
				vMainMenu.setVisibility( View.VISIBLE );
				vMainMenu.bringToFront();
				
				prevHUDMode = mGLView.GetGameMan().nativeGetHudMode();
				mGLView.GetGameMan().nativeChangeToTitleBackground();    	
		        mGLView.GetGameMan().nativeSetHudMode( HUDMode_Menu );	
		        
		        Button resumeBtn = (Button)findViewById(R.id.button_resume_sp); 
		        resumeBtn.getParent();
		        
			}		            		    
    	}
	};
	
	
	/**
	 * Fills three column pairs from a buffer of 80-byte records, 20 records each: records 0 to 19
	 * go to score_text3, 20 to 39 to score_text2, and 40 to 59 to score_text1, so the buffer must
	 * hold at least 60 records.
	 */
	public void setScoreTable( int whichTable ) {
		
		byte[] scoreTable = ScoreManager.GetScoreTableBuffer();
		
		for( int j = 0; j < 3; j++ ) {
			int baseIndex = j*20;
			int maxIndex = baseIndex + 20;
			
			TextView tableText;
			TextView nameTableText;
			switch( j ) {
			case 0: 
				tableText = (TextView)findViewById(R.id.score_text3);
				nameTableText = (TextView)findViewById(R.id.score_text3_name);
				break;
			case 1: 
				tableText = (TextView)findViewById(R.id.score_text2);
				nameTableText = (TextView)findViewById(R.id.score_text2_name);
				break;
			default: 
				tableText = (TextView)findViewById(R.id.score_text1);
				nameTableText = (TextView)findViewById(R.id.score_text1_name);
				break;	
			}
			
			// Cleared first because the loop below only appends.
			tableText.setText("");
			nameTableText.setText("");
			
			for( int i = baseIndex; i < maxIndex; i++ ) {			
				
				// Each record starts at i*80; for record 21 the score sits at 1684 and the name
				// starts at 1700.
				int bDat = i*80;		
	
				//skip the leading int, the score follows it
		    	bDat += 4;
		    	
		    	// Little-endian 32-bit value: bytes 0x10, 0x27, 0x00, 0x00 give 10000.
		    	int myScore = (scoreTable[bDat] & 0xFF) + ((scoreTable[bDat+1] & 0xFF) << 8) + ((scoreTable[bDat+2] & 0xFF) << 16) + ((scoreTable[bDat+3] & 0xFF) << 24); 
		    	
		    	//skip two 8-byte fields to reach the name
		    	bDat += 8;
		    	bDat += 8;
	
		    	//Name
		    	String sName = new String();
		    	// The name ends at the first zero byte, which must lie inside the buffer.
		    	while( scoreTable[bDat] != 0 ) {
		    		sName += (char)scoreTable[bDat];
		    		bDat++;
		    	}
		      	
		    	nameTableText.append( sName );
		    	nameTableText.append( "\n");
		    	tableText.append( Integer.toString( myScore, 10 ));
		    	tableText.append( "\n");
			}			
		}			
	}
	  
	/**
	 * Called from onPause, the battery receiver and the back key. The pause menu appears only when
	 * the main menu is hidden, so pausing from the main menu changes no views. The game is paused
	 * whenever it exists.
	 */
	private void pauseGame() {
		ViewGroup vScroll = (ViewGroup)findViewById(R.id.menu_main);
		ViewGroup vScrollRoot = (ViewGroup)findViewById(R.id.main_scroll_layout);
		if( vScroll.getVisibility() == View.INVISIBLE ) {	        
			ViewGroup vPauseMenu = (ViewGroup)findViewById(R.id.menu_pause);
	        vPauseMenu.setVisibility( View.VISIBLE );
	        vPauseMenu.bringToFront();
	        
	        Button resumeBtn = (Button)findViewById(R.id.button_resume);
	        // The resume button moves from the main scroll layout into the pause menu at index 1
	        // once; after that its parent is the pause menu and the check skips the move.
	        if( resumeBtn.getParent() == vScrollRoot ) {
	        	vScrollRoot.removeView( resumeBtn );	        
	        	vPauseMenu.addView( resumeBtn, 1 );
	        }
	        
		}
				
		if( mGLView != null && mGLView.GetGameMan() != null ) {
	        Message m = Message.obtain();
	        m.arg1 = 1;
	        // arg1 1 asks PauseHandler to pause; the resume path sends 0.
	        mGLView.GetGameMan().PauseHandler.sendMessage(m);
	        // Saved before the native pause so a resume can restore the mode the game was in.
	        prevHUDMode = mGLView.GetGameMan().nativeGetHudMode();
	        mGLView.GetGameMan().nativeHudPause();	        
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration orientation) {		
		// The layout is not recreated on configuration changes.
		super.onConfigurationChanged(orientation);
	}
	
	/**
	 * True only for the pause and main menus; high score, credits and the other overlays do not
	 * count.
	 */
	public boolean isShowingMenu() {
		ViewGroup vPauseMenu = (ViewGroup)findViewById(R.id.menu_pause);
		ViewGroup vMainMenu = (ViewGroup)findViewById(R.id.menu_main);
		return (vPauseMenu.getVisibility() == View.VISIBLE || vMainMenu.getVisibility()== View.VISIBLE);
	}
	
}
