/*
 * Draws one bitmap through an Android media effect on a GLSurfaceView and reads the drawn frame
 * back into a bitmap. A caller sets the source with setBitmap, asks for a reload with setInit,
 * picks an effect with setCurrentEffect and may override its defaults with setParamValue or
 * setParamColorValue. On each onDrawFrame the renderer rebuilds its effect context and textures
 * when needed, builds the chosen effect, applies it from the source texture to the output texture
 * and draws the result with TextureRenderer. It then crops a screenshot of the view to the image's
 * aspect, and getBitmap returns that screenshot.
 */
package com.mitetix.bukugambar.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer implements GLSurfaceView.Renderer {

	    /**
	     * Index 0 holds the uploaded source bitmap and index 1 receives the effect output. Every
	     * effect reads texture 0, so effects never stack on one another.
	     */
	    private int[] mTextures = new int[2];
	    private EffectContext mEffectContext;
	    private Effect mEffect;
	    private TextureRenderer mTexRenderer = new TextureRenderer();
	    private int mImageWidth;
	    private int mImageHeight;
	    /**
	     * While false, the next onDrawFrame rebuilds the effect context, the renderer and both
	     * textures from bmpGalleryOriginal.
	     */
	    private boolean mInitialized = false;
	 
	    private Bitmap bmpGalleryOriginal;
	    private Bitmap bmpGalleryOut;
	    /**
	     * Flip and rotation state lives here, not in the image. setInit and setCurrentEffect leave
	     * it unchanged; only initEffect changes it.
	     */
	    private int currRotate = 0;
	    private boolean currFlipHor = false;
	    private boolean currFlipVer = false;
	    /**
	     * currPar2 is read only by BLACKWHITE, as its white level; the other adjustable effects
	     * read currPar1 alone.
	     */
	    private float currPar1;
	    private float currPar2;
	    /**
	     * Color strings for Color.parseColor: DUOTONE reads both, TINT reads only the first.
	     */
	    private String currColorPar1;
	    private String currColorPar2;
	    /**
	     * Chooses between the caller's parameters and the hard-coded defaults in initEffect.
	     */
	    private boolean isAdj = false;
	    
	    /**
	     * Size of the GL surface from onSurfaceChanged, which is the view's size and not the
	     * image's; takeScreenshot reads this many pixels.
	     */
	    private int mEffectWidth;
	    private int mEffectHeight;
	    
	    EffectType currEffectType;
	    
	    public enum EffectType {
	    	NONE,
	    	AUTOFIX,
	    	FLIP_VER,
	    	FLIP_HOR,
	    	ROTATE,
	    	BLACKWHITE,
	    	BRIGHTNESS,
	    	CONTRAST,
	    	CROSSPROCESS,
	    	DOCUMENTARY,
	    	DUOTONE,
	    	FILLLIGHT,
	    	FISHEYE,
	    	GRAIN,
	    	GRAYSCALE,
	    	LOMOISH,
	    	NEGATIVE,
	    	POSTERIZE,
	    	SATURATE,
	    	SEPIA,
	    	SHARPEN,
	    	TEMPERATURE,
	    	TINT,
	    	VIGNETTE
	    }
	    
	    /**
	     * The actual release and reload wait for the next frame on the GL thread, where the GL
	     * context is current.
	     */
	    public void setInit()
	    {
	    	mInitialized = false;
	    	isAdj = false;
	    }
	    
	    /**
	     * The bitmap is uploaded only when a frame runs with mInitialized false, so a new bitmap
	     * appears only after setInit.
	     */
	    public void setBitmap(Bitmap bmp) {
	    		bmpGalleryOriginal = bmp;
	    }
	    
	    /**
	     * Returns the screenshot from the last drawn frame, or null before any frame has been
	     * drawn.
	     */
	    public Bitmap getBitmap() {
			return bmpGalleryOut;
	    }
	    
	    /**
	     * A new effect starts from its own defaults; setParamValue or setParamColorValue set its
	     * params after this.
	     */
	    public void setCurrentEffect(EffectType effect) {
	        currEffectType = effect;
	        isAdj = false;
	    }
	    
	    /**
	     * Any call switches the current effect to these values until setCurrentEffect clears isAdj
	     * again.
	     */
	    public void setParamValue(float par1, float par2) {
	    	currPar1 = par1;
	    	currPar2 = par2;
	    	isAdj = true;
	    }
	    
	    public void setParamColorValue(String par1, String par2) {
	    	currColorPar1 = par1;
	    	currColorPar2 = par2;
	    	isAdj = true;
	    }
	    
	    @Override
	    public void onDrawFrame(GL10 gl) {
			if (!mInitialized) {
				// After setInit, the previous effect, context and textures are released first.
				if (mEffectContext != null) {
					if (mEffect != null) {
						mEffect.release();
						mEffect = null;
					}
					mEffectContext.release();
					// Both texture names are freed so loadTextures can generate a fresh pair.
					GLES20.glDeleteTextures(2, mTextures, 0);
				}
		    	//Only need to do this once
		        mEffectContext = EffectContext.createWithCurrentGlContext();
		        mTexRenderer.init();
		        //Load input bitmap
				loadTextures();
				mInitialized = true;
			}			
			
			// setCurrentEffect must have been called before the first frame, since initEffect
			// switches on this field.
			if (currEffectType != EffectType.NONE) {
				//Initialize effect
				initEffect();
				// Output goes to texture 1 at the image size, so the source in texture 0 stays
				// unchanged for later frames.
				mEffect.apply(mTextures[0], mImageWidth, mImageHeight, mTextures[1]);
		    }
			
			//render the result
			if (currEffectType != EffectType.NONE) {
				mTexRenderer.renderTexture(mTextures[1]);
			}
			else {
				//if no effect is chosen, just render the original bitmap
				mTexRenderer.renderTexture(mTextures[0]);
			}
			
			//Screenshot the OpenGL View
			bmpGalleryOut = takeScreenshot(gl);

	    }

	    private void loadTextures() {
	    	// Generate textures
	    	GLES20.glGenTextures(2, mTextures, 0);

	    	//Load gallery bitmap
			// The output texture and the on-screen aspect both follow the image size, not the view
			// size.
			mImageWidth = bmpGalleryOriginal.getWidth();
			mImageHeight = bmpGalleryOriginal.getHeight();
			// Gives TextureRenderer the image size so it can keep the image's aspect inside the
			// view.
			mTexRenderer.updateTextureSize(mImageWidth, mImageHeight);

			//Upload to texture
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
			// Uploads to texture 0, which is bound just above; texture 1 gets its content only
			// from Effect.apply.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmpGalleryOriginal, 0);

	        // Set texture parameters
	        GLToolbox.initTexParams();
	    }
	    
	    private void initEffect() {
			// The factory is tied to the current EffectContext, so effects are built anew after
			// each reinitialization.
			EffectFactory effectFactory = mEffectContext.getFactory();
	        // The old effect is released before a new one replaces it, so only one effect is held
	        // at a time.
	        if (mEffect != null) {
	            mEffect.release();
	        }
	    	switch (currEffectType) 
	        {
                case AUTOFIX:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_AUTOFIX);
                    // Each adjustable case follows this pattern: the caller's value after
                    // setParamValue, otherwise a fixed default such as 0.8 here.
                    if (isAdj)
                    	mEffect.setParameter("scale", currPar1);
                    else
                    	mEffect.setParameter("scale", 0.8f);
                    break;
                    
                case FLIP_VER:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_FLIP);
                    // The flag flips on every call, and initEffect runs on every frame. While
                    // FLIP_VER stays current, successive frames alternate between flipped and
                    // unflipped.
                    if (currFlipVer)
                    	currFlipVer = false;
                    else
                    	currFlipVer = true;
                    mEffect.setParameter("vertical", currFlipVer);
                    break;
                    
                case FLIP_HOR:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_FLIP);
                    if (currFlipHor)
                    	currFlipHor = false;
                    else
                    	currFlipHor = true;
                    mEffect.setParameter("horizontal", currFlipHor);
                    break;
                    
                case ROTATE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_ROTATE);
                    // Each call steps the angle 0→270→180→90→0, turning the image a further 90
                    // degrees. As with the flips, this happens once per drawn frame.
                    if (currRotate == 0)
                    	currRotate = 270;
                    else if (currRotate == 270)
                    	currRotate = 180;
                    else if (currRotate == 180)
                    	currRotate = 90;
                    else if (currRotate == 90)
                    	currRotate = 0;
                    mEffect.setParameter("angle", currRotate);
                    break;

                case BLACKWHITE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_BLACKWHITE);
                    // BLACKWHITE is the only case that uses both numeric parameters, with defaults
                    // black 0.1 and white 0.7.
                    if (isAdj)
                    {
                    	mEffect.setParameter("black", currPar1);
                    	mEffect.setParameter("white", currPar2);
                    }
                    else
                    {
                    	mEffect.setParameter("black", 0.1f);
                    	mEffect.setParameter("white", 0.7f);
                    }
                    break;
                    
                case BRIGHTNESS:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_BRIGHTNESS);
                    if (isAdj)
                    	mEffect.setParameter("brightness", currPar1);
                    else
                    	mEffect.setParameter("brightness", 1.5f);
                    break;
                    
                case CONTRAST:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_CONTRAST);
                    if (isAdj)
                    	mEffect.setParameter("contrast", currPar1);
                    else
                    	mEffect.setParameter("contrast", 1.4f);
                    break;
                    
                case CROSSPROCESS:
                    // Cases with no setParameter call run with the effect's built-in defaults and
                    // ignore isAdj.
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_CROSSPROCESS);
                    break;
                    
                case DOCUMENTARY:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_DOCUMENTARY);
                    break;
                    
                case DUOTONE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_DUOTONE);
                    if (isAdj)
	                {
                    	// Color.parseColor accepts forms such as "#RRGGBB" or a color name and
                    	// throws IllegalArgumentException on any other string.
                    	mEffect.setParameter("first_color", Color.parseColor(currColorPar1));
                    	mEffect.setParameter("second_color", Color.parseColor(currColorPar2));
	                }
                    else
	                {
	                    mEffect.setParameter("first_color", Color.YELLOW);
	                    mEffect.setParameter("second_color", Color.DKGRAY);
	                }
                    break;
                    
                case FILLLIGHT:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_FILLLIGHT);
                    if (isAdj)
                    	mEffect.setParameter("strength", currPar1);
                    else
                    	mEffect.setParameter("strength", 0.5f);
                    break;
                    
                case FISHEYE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_FISHEYE);
                    if (isAdj)
                    	mEffect.setParameter("scale", currPar1);
                    else
                    	mEffect.setParameter("scale", 0.5f);
                    break;
                    
                case GRAIN:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_GRAIN);
                    if (isAdj)
                    	mEffect.setParameter("strength", currPar1);
                    else
                    	mEffect.setParameter("strength", 1.0f);
                    break;
                    
                case GRAYSCALE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_GRAYSCALE);
                    break;
                    
                case LOMOISH:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_LOMOISH);
                    break;
                    
                case NEGATIVE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_NEGATIVE);
                    break;
                    
                case POSTERIZE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_POSTERIZE);
                    break;
                    
                case SATURATE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_SATURATE);
                    if (isAdj)
                    	mEffect.setParameter("scale", currPar1);
                    else
                    	mEffect.setParameter("scale", 0.3f);
                    break;
                    
                case SEPIA:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_SEPIA);
                	break;
                	
                case SHARPEN:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_SHARPEN);
                    break;
                    
                case TEMPERATURE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_TEMPERATURE);
                    if (isAdj)
                    	mEffect.setParameter("scale", currPar1);
                    else
                    	mEffect.setParameter("scale", 0.9f);
                    break;
                    
                case TINT:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_TINT);
                    if (isAdj)
	                {
                    	mEffect.setParameter("tint", Color.parseColor(currColorPar1));
	                }
                    else
	                {
	                    mEffect.setParameter("tint", Color.MAGENTA);
                    }
                    break;

                case VIGNETTE:
                    mEffect = effectFactory.createEffect(
                            EffectFactory.EFFECT_VIGNETTE);
                    if (isAdj)
                    	mEffect.setParameter("scale", currPar1);
                    else
                    	mEffect.setParameter("scale", 0.5f);
                    break;
                    
                // Reached only for NONE, which onDrawFrame filters out before calling initEffect.
                default:
                    break;

	        }
	    }
	    
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Stored for takeScreenshot, which reads back exactly this many pixels.
			mEffectWidth = width;
			mEffectHeight = height;
			if (mTexRenderer != null) {
				mTexRenderer.updateViewSize(width, height);
			}
		}
		/**
		 * Setup is left to the first onDrawFrame, driven by mInitialized.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}
		
	    public Bitmap takeScreenshot(GL10 gl) {
	        // One int per RGBA pixel; ib receives the raw read and ibt the row-reversed copy.
	        IntBuffer ib = IntBuffer.allocate(mEffectWidth * mEffectHeight);
	        IntBuffer ibt = IntBuffer.allocate(mEffectWidth * mEffectHeight);
	        gl.glReadPixels(0, 0, mEffectWidth, mEffectHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

	        // Flip the upside down image to right-side up.
	        for (int i = 0; i < mEffectHeight; i++) {
	            for (int j = 0; j < mEffectWidth; j++) {
	                // glReadPixels returns rows from the bottom up, so row i goes to row
	                // height-1-i. With a height of 4, row 0 becomes row 3.
	                ibt.put((mEffectHeight - i - 1) * mEffectWidth + j, ib.get(i * mEffectWidth + j));
	            }
	        }
	        Bitmap bitmap = Bitmap.createBitmap(mEffectWidth, mEffectHeight, Bitmap.Config.ARGB_8888);
	        // The pixel bytes are copied as they are into the ARGB_8888 bitmap.
	        bitmap.copyPixelsFromBuffer(ibt);

	        int x = 0;
	        int y = 0;
	        int new_width = mImageWidth;
			int new_height = mImageHeight;
	        // A square image fills the view's width and is centered vertically. For a 1080x1920
	        // view: 1080x1080 at y=420.
	        if (mImageWidth == mImageHeight) {
		        new_width = mEffectWidth;
				new_height = mEffectWidth;
		        y = 0;
				if (mEffectHeight > new_height) {
					y = (mEffectHeight - new_height) / 2;
				}
			}
			else if (mImageWidth > mImageHeight) {
		        // A landscape image fills the width and is centered vertically. A 2000x1000 image
		        // in a 1080x1920 view gives scale 0.54, 1080x540 and y=690.
		        float scale = (float) mEffectWidth / mImageWidth;
		        new_width = mEffectWidth;
				new_height = (int) (mImageHeight * scale);
		        y = 0;
				if (mEffectHeight > new_height) {
					y = (mEffectHeight - new_height) / 2;
				}
			}
			else {
				// A portrait image first tries to fill the height. A 1000x2000 image in a
				// 1080x1920 view gives scale 0.96, 960x1920 and x=60.
				float scale = (float) mEffectHeight / mImageHeight;
		        new_width = (int) (mImageWidth * scale);
				new_height = mEffectHeight;
		        x = 0;
				if (mEffectWidth > new_width) {
					x = (mEffectWidth - new_width) / 2;
				}
				else {
					// If filling the height would be too wide, the image fits the width instead. A
					// 900x1000 image in a 600x1000 view first gives 900 wide; it then becomes
					// 600x666 with y=167.
					scale = (float) mEffectWidth / mImageWidth;
			        new_width = mEffectWidth;
					new_height = (int) (mImageHeight * scale);
			        x = 0;
					y = (mEffectHeight - new_height) / 2;
				}
			}
			// A square or landscape image too tall for the view fits the height instead, centered
			// across. For a 1000x1000 image in a 1920x1080 view: width 1080, x=420.
			if (mImageWidth >= mImageHeight && new_height > mEffectHeight) {
				float scale = (float) mEffectHeight / mImageHeight;
				new_width = (int) (mImageWidth * scale);
				new_height = mEffectHeight;
				x = (mEffectWidth - new_width) / 2;
			}
	        
	        //Make new bitmap with the right crop ratio
		    try {
		    	//New bitmap
		        bitmap = Bitmap.createBitmap(bitmap, x, y, new_width, new_height);
		    } catch (Exception ex) {
		        // Should the crop leave the view, createBitmap throws and the uncropped screenshot
		        // is returned.
		        Log.d("takeScreenshot", "Error: " + ex.getMessage());
		    }
	        
	        // Either the cropped region or, if the crop failed, the full view-sized screenshot.
	        return bitmap;
	    }

	}
