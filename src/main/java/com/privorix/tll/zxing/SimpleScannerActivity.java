/*
 * Scans QR codes from the back camera's preview to check in at a venue. The camera is opened when
 * the preview surface is created and released when it is destroyed. Between those calls,
 * onPreviewFrame decodes each frame with zxing's QRCodeReader and hands text not seen before to
 * onDecoded. onDecoded reads the vid query parameter, opens UserScanResultActivity with it and
 * finishes.
 */
package com.privorix.tll.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privorix.tll.R;
import com.privorix.tll.activity.UserScanResultActivity;
import com.privorix.tll.utils.MapUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;

/**
 * 扫码签到：相机预览帧交给 zxing 解码，场馆二维码是带 vid 的链接（如 .../venue_detail.html?vid=12），
 * 读出 vid 后打开 UserScanResultActivity。
 */
public class SimpleScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * Read once after the camera opens; onPreviewFrame uses it as the width and height of every
     * frame.
     */
    private Camera.Size size;
    private QRCodeReader reader = new QRCodeReader();
    /** 上一次解出的内容，同一个码不重复处理 */
    private String lastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner);
        ((SurfaceView) findViewById(R.id.sv_preview_scanner)).getHolder().addCallback(this);
        findViewById(R.id.tv_back_scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() can return null when there is no back camera; setPreviewDisplay then
            // throws, and that failure is caught below like any other open failure.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            ToasUtils.toastLong(this, "无法打开相机");
            finish();
            return;
        }
        size = camera.getParameters().getPreviewSize();
        // Rotates only the on-screen preview; frames passed to onPreviewFrame keep the sensor's
        // own orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) return;
        // The callback is cleared before the camera is released, so no frame arrives for a
        // released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Setting camera to null lets a repeated surfaceDestroyed return early at the check above.
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 预览帧是 NV21，前 width*height 字节即亮度
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)));
        // The luminance source covers the whole frame with no crop or mirroring, so a code
        // anywhere in view can be decoded.
        String text;
        try {
            text = reader.decode(bitmap).getText();
        } catch (ReaderException e) {
            return; // 这一帧没有二维码
        } finally {
            // reset runs after success and failure alike, so reader state from one frame does not
            // carry into the next.
            reader.reset();
        }
        // Successive frames showing the same code are handled once. Text without a vid also
        // becomes lastText, so its toast appears once until a different code is read.
        if (!text.equals(lastText)) {
            lastText = text;
            onDecoded(text);
        }
    }

    /**
     * 二维码内容 → vid，打开签到结果页
     */
    public void onDecoded(String text) {
        // Only the query after the first '?' counts: ".../venue_detail.html?vid=12" gives "12",
        // and text with no '?' gives an empty map and so no vid.
        String vid = MapUtils.changUrlToMap(text).get("vid");
        if (StringUtils.strIsNull(vid)) {
            ToasUtils.toastLong(this, "不是场馆的签到二维码");
            return;
        }
        Intent intent = new Intent(this, UserScanResultActivity.class);
        intent.putExtra("vid", vid);
        startActivity(intent);
        // Finishing removes the scanner, so Back from the result page does not return to it.
        finish();
    }
}
