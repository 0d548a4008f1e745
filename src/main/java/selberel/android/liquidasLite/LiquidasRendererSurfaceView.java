/*
 * Hosts the OpenGL surface and wires the game together: it creates the sound manager, assets, game
 * interface and renderer in InitializeGame. The EGL setup in the constructor happens before
 * setRenderer, which InitializeGame must call exactly once. Activity pauses are forwarded to the
 * game through its pause Handler. Touches in screen coordinates go to native code unless the menu
 * is showing.
 */
package selberel.android.liquidasLite;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

class LiquidasRendererSurfaceView extends GLSurfaceView{
    LiquidasRenderer mRenderer;
    Liquidas_Main mContext;
    
    GameInterface mGame;
    Assets mAssets;
    SoundManager mSoundMan;
    
    public SoundManager GetSoundMan(){
    	return mSoundMan;
    } 
    
    public GameInterface GetGameMan(){
    	return mGame;
    }

    public LiquidasRendererSurfaceView(Liquidas_Main context) {
        super(context);
        mContext = context;
        
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; a GLSurfaceView
        // needs this before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        
        
        setOnTouchListener(mTouchListener);
    }
    
    /**
     * setRenderer also starts the GL thread, which calls back into the renderer with these
     * objects, so all of them must exist before it.
     */
    public void InitializeGame(){
		mSoundMan = new SoundManager();
        mAssets = new Assets();
        mAssets.OnViewLoad(mContext);
        
        mGame = new GameInterface();
    	
        mRenderer = new LiquidasRenderer(mContext, this, mAssets, mGame, mSoundMan);
        
        setRenderer(mRenderer);
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
    	super.surfaceDestroyed(h);
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	
    	// mGame is null until InitializeGame has run. arg1 = 1 makes the handler call pause(true)
    	// on its own thread, after the GL thread has been paused.
    	if (mGame != null){
	    	Message msg = Message.obtain();
	        msg.arg1 = 1;
	        mGame.PauseHandler.sendMessage(msg);
    	}
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    public native void touchDown(float x, float y);
    public native void touchMove(float x, float y);
    public native void touchUp(float x, float y);
    
    private long mLastDownEventTime = 0;

    private OnTouchListener mTouchListener = new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// getRawX/getRawY are screen coordinates, not view-relative. Actions are compared
				// unmasked, so secondary-pointer events match none of the branches.
				if (!mContext.isShowingMenu()){
					int action = event.getAction();
					float x = event.getRawX();
					float y = event.getRawY();
					if (action == MotionEvent.ACTION_DOWN)
					{
						touchDown(x, y);
						// Returning true for DOWN is what lets the view keep receiving the MOVE
						// and UP events of the same gesture; those later events return false.
						return true;
					}
					if (action == MotionEvent.ACTION_UP)
					{
						touchUp(x, y);
					}
					if (action == MotionEvent.ACTION_MOVE)
					{
						touchMove(x, y);
						
						
					}
				}
				
				return false;
			}
    };
}
