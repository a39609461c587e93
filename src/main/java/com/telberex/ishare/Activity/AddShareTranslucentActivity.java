/*
 * Shows a translucent chooser anchored to the bottom of the screen that starts a picture share or
 * a video share. For pictures, a dialog offers the album or the camera. Each result comes back
 * through onActivityResult, which passes the image Uri to startPhotoZoom. The crop result then
 * opens ShareByPicturesOrVideo with the cropped file's path. mPhotoUri and mPicPath carry state
 * across these separate activity results, so startPhotoZoom must run before a REQUEST_CROP result
 * arrives. Video goes straight to YkUploadVideoChooserActivity, and this screen finishes.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.telberex.ishare.common.R;
import com.telberex.ishare.util.FileUtil;
import com.telberex.ishare.util.ShowUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首页“晒单”弹出的透明选择页(底部的 share_dialog)：图片走相册或拍照、裁剪后到 ShareByPicturesOrVideo，
 * 视频到 YkUploadVideoChooserActivity；点外面关闭。做法同 ShareDetail。
 */
public class AddShareTranslucentActivity extends Activity implements View.OnClickListener {
	/**
	 * The first two codes are also dialog item positions: ABLUM_PHOTO and TAKE_PHOTO match indexes
	 * 0 and 1 of the items array in showPicSelect.
	 */
	private final int ABLUM_PHOTO = 0;		// 相册选图
	private final int TAKE_PHOTO = 1;		// 拍照
	private final int REQUEST_CROP = 2;		// 裁剪
	private Uri mPhotoUri = null;			// 选中或拍下的图片
	private String mPicPath = null;			// 裁剪结果的文件路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		// Full width, content height and bottom gravity make the window sit at the bottom edge,
		// and setFinishOnTouchOutside closes it on a tap outside.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		setFinishOnTouchOutside(true);
		findViewById(R.id.ll_share_dialog_pic).setOnClickListener(this);
		findViewById(R.id.ll_share_dialog_video).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_share_dialog_pic) {
			showPicSelect();
		} else {
			startActivity(new Intent(this, YkUploadVideoChooserActivity.class));
			finish();
		}
	}

	public void showPicSelect() {
		CharSequence[] items = { getString(R.string.photo_ablum), getString(R.string.take_picture) };
		new AlertDialog.Builder(this).setTitle(getString(R.string.choose_picture)).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// item is the tapped index in items, so 0 is the album entry and anything
						// else is the camera.
						if (item == ABLUM_PHOTO) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, ABLUM_PHOTO);
						} else {
							// 相机写入 MediaStore 里新建的空行，结果从 mPhotoUri 读
							mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
							startActivityForResult(intent, TAKE_PHOTO);
						}
					}
				}).show();
	}

	/**
	 * 裁成 800x800 的方图，存为 FileUtil.getOrderReturnPath() 下的 IMG_yyyyMMdd_HHmmss.jpg
	 */
	public void startPhotoZoom(Uri uri) {
		// The quoted 'IMG' is literal text in the pattern, so the name is IMG_ followed by the
		// timestamp. No separator is inserted between the directory and the name.
		mPicPath = FileUtil.getOrderReturnPath() + new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 10:10 aspect ratio with 800x800 output gives a square crop.
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 10);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(new File(mPicPath)));
		// With return-data false the cropper writes to the output file instead of returning a
		// bitmap, which is why the REQUEST_CROP branch sends mPicPath rather than reading data.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel or failure, the empty MediaStore row inserted for the camera is deleted so it
		// does not linger. Album and crop cancellations simply return.
		if (resultCode != RESULT_OK) {
			if (requestCode == TAKE_PHOTO && mPhotoUri != null) {
				getContentResolver().delete(mPhotoUri, null, null);
				mPhotoUri = null;
			}
			return;
		}
		// Crop is handled first and returns: mPhotoUri is still set at this point, and falling
		// through would start another crop.
		if (requestCode == REQUEST_CROP) {
			Intent intent = new Intent(this, ShareByPicturesOrVideo.class);
			intent.putExtra("picPath", mPicPath);
			intent.putExtra("tag", ShareDetail.PICTURE_TAG);
			startActivity(intent);
			finish();
			return;
		}
		// For TAKE_PHOTO, mPhotoUri already holds the row the camera wrote into, so only album
		// results need reading from data.
		if (requestCode == ABLUM_PHOTO) {
			mPhotoUri = data == null ? null : data.getData();
		}
		// A null here means the album returned no Uri, or inserting the camera row gave no Uri.
		if (mPhotoUri == null) {
			ShowUtil.longShow(getString(R.string.pick_pic_error));
		} else {
			startPhotoZoom(mPhotoUri);
		}
	}
}
