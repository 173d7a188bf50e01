/*
 * Scans QR codes from the camera preview. onResume opens the camera, shows its preview on the
 * layout's SurfaceView and registers this activity for preview frames, and onPause undoes those
 * steps and releases the camera. Each frame becomes a luminance bitmap that is handed to one
 * shared QRCodeReader. The first frame that decodes opens MainActivity with the text as extra
 * "code" and closes this screen.
 */
package com.brareza.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import so.shanku.lidemall.R;

/**
 * 扫一扫：从相机预览帧中识别二维码，识别后打开MainActivity显示结果（extra "code"）
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView surfaceView;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() returns null when the device has no back-facing camera, so the screen
		// closes instead of failing on the calls below.
		camera = Camera.open();
		if (camera == null) {
			finish();
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The frame callback is cleared before release, so no frame is delivered for a camera
			// that has already been released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole preview is the scan area: offset 0,0, full width and height, not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			String code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Stops further frames, so only one result is sent before finish.
			camera.setPreviewCallback(null);
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("code", code);
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有二维码，等待下一帧
		} finally {
			// Runs after every frame, decoded or not, because the same reader is used again for
			// the next frame.
			reader.reset();
		}
	}
}
