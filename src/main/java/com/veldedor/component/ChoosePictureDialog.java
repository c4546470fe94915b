/*
 * Presents a title-less, full-width dialog with a title and two tappable options, and hands a tap
 * on either option to an abstract callback that a subclass supplies. Both constructors inflate the
 * same layout and register the dialog itself as the click listener of both options. The second
 * constructor also replaces the two option labels.
 */
package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daba.users.R;

public abstract class ChoosePictureDialog extends Dialog implements View.OnClickListener {

    private CustomFontTextView titleView, cameraView, galleryView;


    public ChoosePictureDialog(Context context, String title) {
        super(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_picture);
        titleView = findViewById(R.id.tvPhotoDialogTitle);
        titleView.setText(title);
        cameraView = findViewById(R.id.tvCamera);
        galleryView = findViewById(R.id.tvGallery);
        galleryView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        // Mutating the window's attribute object after the content is set makes the dialog stretch
        // to the full screen width.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public ChoosePictureDialog(Context context, String title, String textCamera, String textFromGallery) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_picture);
        titleView = findViewById(R.id.tvPhotoDialogTitle);
        titleView.setText(title);
        cameraView = findViewById(R.id.tvCamera);
        galleryView = findViewById(R.id.tvGallery);
        cameraView.setText(textCamera);
        galleryView.setText(textFromGallery);
        galleryView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * These callbacks run from onClick. The dialog is never dismissed here, so a subclass that
     * wants it closed after a choice must call dismiss itself.
     */
    public abstract void onCameraSelected();
    public abstract void onGallerySelected();

    @Override
    public void onClick(View v) {
        // Only the two option ids are handled; a click from any other view falls to the default
        // branch and is ignored.
        switch (v.getId()) {
            case R.id.tvGallery:
                onGallerySelected();
                break;
            case R.id.tvCamera:
                onCameraSelected();
                break;
            default:
                break;
        }
    }
}
