/*
 * Decodes a bitmap from either a raw resource or a caller's stream, uploads it as a new OpenGL ES
 * 2D texture with linear filtering and repeat wrapping, and returns the generated texture name.
 * Both overloads close the stream before any GL call and free the bitmap's pixels once uploaded,
 * leaving the new texture bound to GL_TEXTURE_2D.
 */
package selberel.android.liquidasLite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Wrapper class to load textures from raw resources.
 * Used by the game
 */
public class TextureLoader {
	TextureLoader(){}
	
    public static int LoadTexture(GL10 gl, Context context, int resourceId){
        int[] textures = new int[1];
        
        InputStream inStream = context.getResources().openRawResource(resourceId);
        Bitmap bitmap = null;
        try{
        	// The finally closes the stream even if decoding throws; close errors are ignored
        	// because the pixels are already decoded by then.
        	bitmap = BitmapFactory.decodeStream(inStream);
        }finally{
        	try{
        		inStream.close();
        	} catch (IOException e){}
        }
        
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
        // Mip level 0, border 0; texImage2D picks the GL format and type from the bitmap's own
        // config.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // Recycling is done only after texImage2D, which has already copied the pixels into GL.
        bitmap.recycle();
        
        return textures[0];
    }
    
    /**
     * This overload closes the caller's stream, so the caller must not read it again afterwards.
     */
    public static int LoadTexture(GL10 gl, InputStream isBitmap){
        int[] textures = new int[] {0};
        
        Bitmap bitmap = null;
        try{
        	bitmap = BitmapFactory.decodeStream(isBitmap);
        }finally{
        	try{
        		isBitmap.close();
        	} catch (IOException e){}
        }
        
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        
        return textures[0];
    }
}
