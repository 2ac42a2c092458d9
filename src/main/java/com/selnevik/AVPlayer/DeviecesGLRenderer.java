package com.selnevik.AVPlayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.selnevik.NativeAgent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of one device's surface: the native player draws that device's current frame.
 */
public class DeviecesGLRenderer implements GLSurfaceView.Renderer {

	private final String deviceId;

	public DeviecesGLRenderer(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		NativeAgent.getInstance().InitDeviceView(deviceId, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		NativeAgent.getInstance().StepViewGlRender(deviceId, 1.0f, 0.0f, 0.0f);
	}
}
