// Stands in for uCrop's com.yalantis.ucrop.UCropActivity (small working replacement, views built in
// code: shows the source image with a fixed crop frame, the central region inset 10% on each side;
// "Crop" writes that region as JPEG to the destination and returns RESULT_OK with its Uri,
// "Cancel" returns RESULT_CANCELED).
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UCropActivity extends AppCompatActivity {

    private Bitmap source;
    private Rect cropRect;
    private Uri destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            source = null;
        }
        if (source == null) {
            // A missing or undecodable image gives RESULT_CANCELED here. uCrop's activity instead
            // returns UCrop.RESULT_ERROR, and the caller reads the exception through
            // UCrop.getError.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int insetX = source.getWidth() / 10;
        int insetY = source.getHeight() / 10;
        cropRect = new Rect(insetX, insetY, source.getWidth() - insetX,
                source.getHeight() - insetY);

        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR,
                Color.BLACK));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(intent.getIntExtra(UCrop.EXTRA_TOOLBAR_COLOR, Color.DKGRAY));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> cropAndFinish());
        bar.addView(cancel);
        bar.addView(crop);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        CropImageView image = new CropImageView(this, cropRect,
                intent.getIntExtra(UCrop.EXTRA_ACTIVE_CONTROLS_WIDGET_COLOR, Color.WHITE));
        image.setImageBitmap(source);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));

        setContentView(root);
    }

    private void cropAndFinish() {
        Bitmap cropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top,
                cropRect.width(), cropRect.height());
        File file = new File(destination.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write also gives RESULT_CANCELED, where uCrop's activity returns
            // RESULT_ERROR.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Only the output Uri is returned, while uCrop's result also carries the crop's aspect
        // ratio, width, height and offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        finish();
    }

    /** The source image (fit centre) with the crop frame drawn over it. */
    static class CropImageView extends ImageView {

        private final Rect cropRect;
        private final Paint framePaint = new Paint();

        CropImageView(Context context, Rect cropRect, int frameColor) {
            super(context);
            this.cropRect = cropRect;
            setScaleType(ScaleType.FIT_CENTER);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
            framePaint.setColor(frameColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF frame = new RectF(cropRect);
            getImageMatrix().mapRect(frame);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, framePaint);
        }
    }
}
