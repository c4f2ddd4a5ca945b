package com.mitetix.bukugambar.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture into the view, fitted and centred with the image's proportions, on the
 * rectangle that ImageRenderer.takeScreenshot crops. Every method runs on the GL thread.
 */
public class TextureRenderer {

	private static final String VERTEX_SHADER =
			"attribute vec4 a_position;\n" +
			"attribute vec2 a_texcoord;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_Position = a_position;\n" +
			"  v_texcoord = a_texcoord;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D tex_sampler;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
			"}\n";

	// Triangle strip: bottom-left, bottom-right, top-left, top-right. A bitmap's first row is
	// uploaded at t=0, so the top corners take t=0 and the picture stands upright.
	private static final float[] TEX_VERTICES = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };
	private static final float[] POS_VERTICES = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };

	private static final int FLOAT_SIZE_BYTES = 4;

	private int mProgram;
	private int mTexSamplerHandle;
	private int mTexCoordHandle;
	private int mPosCoordHandle;

	private FloatBuffer mTexVertices;
	private FloatBuffer mPosVertices;

	private int mViewWidth;
	private int mViewHeight;
	private int mTexWidth;
	private int mTexHeight;

	/**
	 * Builds the program and the quad, freeing the program of an earlier init. Needs the current
	 * GL context, so it runs from onDrawFrame.
	 */
	public void init() {
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
		}
		mProgram = GLToolbox.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		mTexSamplerHandle = GLES20.glGetUniformLocation(mProgram, "tex_sampler");
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
		mPosCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_position");

		mTexVertices = newFloatBuffer(TEX_VERTICES);
		mPosVertices = newFloatBuffer(POS_VERTICES);
	}

	public void updateTextureSize(int texWidth, int texHeight) {
		mTexWidth = texWidth;
		mTexHeight = texHeight;
	}

	public void updateViewSize(int viewWidth, int viewHeight) {
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
	}

	/**
	 * Draws into the default framebuffer, since an effect may have left its own bound.
	 */
	public void renderTexture(int texId) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glUseProgram(mProgram);
		GLES20.glViewport(0, 0, mViewWidth, mViewHeight);

		computeOutputVertices();

		GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexVertices);
		GLES20.glEnableVertexAttribArray(mTexCoordHandle);
		GLES20.glVertexAttribPointer(mPosCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mPosVertices);
		GLES20.glEnableVertexAttribArray(mPosCoordHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glUniform1i(mTexSamplerHandle, 0);

		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Puts the quad on the image's rectangle in pixels, worked out as takeScreenshot does (top-down
	 * y, same rounding), so the screenshot crop holds exactly the image. Square and landscape
	 * images fill the width, or the height when that is too tall, centred across; portrait images
	 * fill the height, or the width when that is too wide.
	 */
	private void computeOutputVertices() {
		int x = 0;
		int y = 0;
		int w;
		int h;
		if (mTexWidth >= mTexHeight) {
			w = mViewWidth;
			if (mTexWidth == mTexHeight) {
				h = mViewWidth;
			}
			else {
				float scale = (float) mViewWidth / mTexWidth;
				h = (int) (mTexHeight * scale);
			}
			if (h > mViewHeight) {
				float scale = (float) mViewHeight / mTexHeight;
				w = (int) (mTexWidth * scale);
				h = mViewHeight;
				x = (mViewWidth - w) / 2;
			}
			else {
				y = (mViewHeight - h) / 2;
			}
		}
		else {
			float scale = (float) mViewHeight / mTexHeight;
			w = (int) (mTexWidth * scale);
			h = mViewHeight;
			if (mViewWidth > w) {
				x = (mViewWidth - w) / 2;
			}
			else {
				scale = (float) mViewWidth / mTexWidth;
				w = mViewWidth;
				h = (int) (mTexHeight * scale);
				y = (mViewHeight - h) / 2;
			}
		}

		// Pixels to clip space; GL's y points up, so the top edge is at 1 - 2y/height.
		float left = 2f * x / mViewWidth - 1f;
		float right = 2f * (x + w) / mViewWidth - 1f;
		float top = 1f - 2f * y / mViewHeight;
		float bottom = 1f - 2f * (y + h) / mViewHeight;
		float[] pos = { left, bottom, right, bottom, left, top, right, top };
		mPosVertices.put(pos).position(0);
	}

	private static FloatBuffer newFloatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * FLOAT_SIZE_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

}
