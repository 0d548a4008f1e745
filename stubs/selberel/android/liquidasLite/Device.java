/*
 * Stand-in for the device: its display, GL thread and touch screen. Robolectric runs the activity
 * but has no GL thread with a surface, so this starts Liquidas_Main, plays the GL thread's part on
 * the game view (id 21) with a GL10 stand-in that hands out fresh texture names and does nothing
 * else, delivers the given steps, prints what shows after each one and saves the window as a PNG.
 *
 *   mvn -q test -Dtest=Device -Dsteps=button_start_story,button_easy,back
 *
 * A step is a view id name (that view is clicked), "back", "name_box=TEXT" (TEXT is typed there)
 * or "touch=X:Y" (a down and an up at X,Y on the game view).
 */
package selberel.android.liquidasLite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import athena.AthenaCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	static ActivityController<Liquidas_Main> controller;
	static Liquidas_Main activity;
	static LiquidasRendererSurfaceView view;
	static int textureNames;

	/**
	 * Every call but glGenTextures does nothing and returns null, unlike a real GL10, which draws;
	 * names come from one counter that start() never resets, so they keep rising across launches.
	 */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++)
						names[(Integer) args[2] + i] = ++textureNames;
				}
				return null;
			});

	/** Starts the launcher activity; its game view comes 100 ms later. */
	static Liquidas_Main start() {
		AthenaCore.reset();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(Liquidas_Main.class).setup();
		return activity = controller.get();
	}

	/** Starts it and idles the main looper past its 100 ms initialisation. */
	static Liquidas_Main launch() {
		start();
		idle(150);
		view = (LiquidasRendererSurfaceView) activity.findViewById(21);
		return activity;
	}

	/** The GL thread's start: the surface is created and sized, then the first frame drawn. */
	static void surface() {
		// The EGLConfig is null here, where GLSurfaceView passes the config it chose.
		view.mRenderer.onSurfaceCreated(GL, null);
		view.mRenderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
		frame();
	}

	/** One frame on the GL thread, then the messages it posted run on the main looper. */
	static void frame() {
		view.mRenderer.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	static void step(String step) {
		if (step.equals("back")) {
			activity.onBackPressed();
		} else if (step.startsWith("name_box=")) {
			((EditText) activity.findViewById(R.id.name_box)).setText(step.substring(9));
		} else if (step.startsWith("touch=")) {
			String[] xy = step.substring(6).split(":");
			touch(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			touch(MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else {
			activity.findViewById(activity.getResources().getIdentifier(step, "id", activity.getPackageName())).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		frame();
	}

	static void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The id names of the menus and screens that show. */
	static String shown() {
		StringBuilder shown = new StringBuilder();
		ViewGroup base = (ViewGroup) activity.findViewById(R.id.base_screen);
		for (int i = 0; i < base.getChildCount(); i++) {
			View child = base.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child != view)
				shown.append(shown.length() > 0 ? " " : "").append(activity.getResources().getResourceEntryName(child.getId()));
		}
		return shown.toString();
	}

	static String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** What shows, and what the engine stand-in was handed. */
	static String describe() {
		return "shows [" + shown() + "], hud " + AthenaCore.hudMode + ", difficulty " + AthenaCore.difficulty
				+ ", single-player mode " + AthenaCore.singlePlayerMode + ", started " + AthenaCore.started
				+ ", paused " + AthenaCore.paused;
	}

	static File screenshot(String name) throws IOException {
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("target", name).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void run() throws IOException {
		launch();
		surface();
		System.out.println("start: " + describe());
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isEmpty()) continue;
			step(step);
			System.out.println(step + ": " + describe());
		}
		System.out.println("screen: " + screenshot("device.png"));
	}
}
