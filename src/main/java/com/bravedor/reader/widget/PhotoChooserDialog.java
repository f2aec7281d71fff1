/*
 * Shows a bottom sheet offering gallery, camera or cancel for choosing a user photo, then asks a
 * crop activity for a square image. Each choice dismisses the dialog and starts an activity for
 * result, through the fragment if one was set and otherwise through the activity. The host must
 * forward its own onActivityResult here. Gallery and camera results are passed to cropImage; the
 * crop result ends the chain. The camera writes to a fixed file in the public Pictures directory,
 * and the same path is rebuilt when the result returns.
 */
package com.bravedor.reader.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bravedor.reader.R;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.LogUtils;

import java.io.File;

public class PhotoChooserDialog extends Dialog {
    private Activity activity;
    private Fragment fragment;
    private View[] itemViews;

    public PhotoChooserDialog(Activity context) {
        super(context, R.style.DialogNoTitle_NullBackground);
        this.activity = context;
        initViews();
    }

    /**
     * Always returns the same path for a given name, so each new capture overwrites the previous
     * photo; the mkdirs result is not checked.
     */
    private File getPhotoFile(String fileName) {
        File path = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        path.mkdirs(); // 创建文件夹，存放要拍摄的图片
        return new File(path, fileName);
    }

    private void initViews() {
        setTitle(null);
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_photo_chooser, null);
        // itemViews follows the order of itemIds, and every entry gets the same listener, which
        // tells them apart by id.
        itemViews = new View[itemIds.length];
        for (int i = 0; i < itemIds.length; i++) {
            itemViews[i] = view.findViewById(itemIds[i]);
            itemViews[i].setOnClickListener(clickListener);
        }
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.DialogAnimation_SlideUp;
        lp.dimAmount = 0.4f;
    }

    /**
     * The fragment is preferred so the result reaches the fragment's onActivityResult; setFragment
     * has to be called before an item is tapped for that to happen.
     */
    private void launch(Intent intent, int requestCode) {
        if (fragment != null)
            fragment.startActivityForResult(intent, requestCode);
        else
            activity.startActivityForResult(intent, requestCode);
    }

    private void pickFromGallery() {
        // Dismissing first keeps the dialog from staying over the picker and lets the host show it
        // again later.
        dismiss();
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        launch(intent, REQUEST_PHOTO_GALLERY);
    }

    private void takePhoto() {
        dismiss();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The "output" extra asks the camera to write the full image to this file rather than
        // return it in the result intent.
        File photoFile = getPhotoFile(PHOTO_FILE_NAME);

        // 指定所拍摄的图片存放的位置
        intent.putExtra("output", Uri.fromFile(photoFile));
        launch(intent, REQUEST_PHOTO_CAMERA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, including a cancelled picker or camera, is ignored.
        if (resultCode == Activity.RESULT_OK) {

            Uri uri = null;
            switch (requestCode) {
                case REQUEST_PHOTO_GALLERY:// 从图库返回图片
                    uri = data.getData();
                    break;
                case REQUEST_PHOTO_CAMERA:// 调用相机拍照
                    // The camera was told to write to this fixed file, so the path is rebuilt here
                    // instead of reading it from the returned intent.
                    uri = Uri.fromFile(getPhotoFile(PHOTO_FILE_NAME));
                    break;
                case REQUEST_CROP_PHOTOS:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                        }
                    }
                    // The crop result returns here so that it does not go through cropImage again.
                    return;
                default:
                    return;
            }
            cropImage(uri);
        }
    }

    /**
     * Exceptions are caught and only logged, for example when no activity handles the crop action;
     * the user then gets no crop step.
     */
    public void cropImage(Uri uri) {
        try {
            int width = activity.getResources().getDimensionPixelSize(
                    R.dimen.crop_image_width);

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // The same dimension is used for both sides, so a 200px resource gives a 200x200
            // image, matching the 1:1 aspect above.
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", width);
            // Asks the crop activity to put the bitmap in the result extras under "data", the key
            // read in the crop branch of onActivityResult.
            intent.putExtra("return-data", true);
            launch(intent, REQUEST_CROP_PHOTOS);
        } catch (Exception e) {
            LogUtils.logDebug(e.toString());
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vitem1:
                    pickFromGallery();
                    return;
                case R.id.vitem2:
                    // The photo file is on external storage, so the camera is only offered when
                    // storage is mounted; otherwise a toast is shown and the dialog stays open.
                    if (AndroidUtils.isSdCardMounted()) {
                        takePhoto();
                    } else {
                        AndroidUtils.showToast(activity,
                                R.string.no_external_storage_space);
                    }

                    return;
                case R.id.vcancel:
                    dismiss();
                    return;
            }
        }
    };
    private static final String PHOTO_FILE_NAME = "user-photo.jpg";
    /**
     * The request codes must stay distinct so that onActivityResult can tell the three flows
     * apart.
     */
    private static final int REQUEST_PHOTO_GALLERY = 11;
    private static final int REQUEST_PHOTO_CAMERA = 12;

    private static final int REQUEST_CROP_PHOTOS = 13;

    private static final int[] itemIds = { R.id.vitem1, R.id.vitem2,
            R.id.vcancel };


    @Override
    public void show() {
        super.show();
    }
}
