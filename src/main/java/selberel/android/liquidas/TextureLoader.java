package selberel.android.liquidas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class TextureLoader {
	TextureLoader() {}

	/**
	 * Decodes a raw resource into a new GL texture with linear filtering and repeat wrapping, and
	 * returns the texture name. This must run on the thread that owns the GL context.
	 */
	public static int LoadTexture(GL10 gl,
	            Context context, int resource) {
	    int texture[] = new int[1];       
	    InputStream is = context.getResources()                        
	                        .openRawResource(resource);
		Bitmap bitmap;		
	    try {
	        //BitmapFactory is an Android graphics utility for images
	        bitmap = BitmapFactory.decodeStream(is);
	    } finally {
	        //Always close
	        try {
	            // The stream is closed even if decoding throws; an error on close is ignored.
	            is.close();
	        } catch (IOException e) {
	        }
	    }
	
	    //Generate texture name
	    gl.glGenTextures(1, texture, 0);
	    
	    //Bind it to texture by name
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
	     
	    //Create linear filtered texture
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	                       GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    // Linear filtering is used with no mipmaps, so only level 0 is uploaded.
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	                       GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	
	    //Duplicate if cant fit
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	                       GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
	    // Repeat wrapping tiles the texture when coordinates go outside 0 to 1.
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	                       GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	    
	    //Basic loading
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        
		// The pixels were already copied to GL by texImage2D, so the bitmap can be freed here.
		bitmap.recycle();
	    
	    return texture[0];
	}
	
	/**
	 * Same as the resource version, but reads from a given stream and closes it.
	 */
	public static int LoadTexture(GL10 gl, InputStream is) {
	    int texture[] = { 0 }; 	    
		Bitmap bitmap;
	    try {
	        //BitmapFactory is an Android graphics utility for images
	        bitmap = BitmapFactory.decodeStream(is);
	    } finally {
	        //Always close
	        try {
	            is.close();
	        } catch (IOException e) {
	        }
	    }
	
	    //Generate texture name
	    gl.glGenTextures(1, texture, 0);
	    
	    //Bind it to texture by name
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
	     
	    //Create linear filtered texture
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	                       GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	                       GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	
	    //Duplicate if cant fit
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	                       GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	                       GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	    
	    //Basic loading
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        
		// The bitmap is freed after upload because GL keeps its own copy.
		bitmap.recycle();
	    
	    return texture[0];
	}
}
