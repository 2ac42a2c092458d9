package com.selnevik.AVPlayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.selnevik.NativeAgent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the live and playback surface: the native player draws the current frame at the
 * zoom and offset last given to zoom().
 */
public class GLRenderer implements GLSurfaceView.Renderer {

	private static float zoomRatio = 1.0f;
	private static float translationX = 0.0f;
	private static float translationY = 0.0f;

	/**
	 * Sets the zoom and offset of the picture; the next frame drawn uses them.
	 */
	public static synchronized void zoom(float ratio, float x, float y) {
		zoomRatio = ratio;
		translationX = x;
		translationY = y;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		NativeAgent.getInstance().InitView(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		float ratio, x, y;
		synchronized (GLRenderer.class) {
			ratio = zoomRatio;
			x = translationX;
			y = translationY;
		}
		NativeAgent.getInstance().StepView(ratio, x, y);
	}
}
