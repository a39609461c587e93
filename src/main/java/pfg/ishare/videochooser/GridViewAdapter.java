/*
 * Feeds a GridView whose first cell is a camera preview and whose other cells are video
 * thumbnails. The camera tile is built once and reused, and its SurfaceView reports surface
 * creation and destruction to this adapter; startPreview acts only when both an opened camera and
 * a surface holder exist, so startCamera and surfaceCreated can come in either order. Thumbnails
 * are made on one background task per video path and cached in a map; a recycled ImageView is
 * updated only if its tag still matches the path.
 */
package pfg.ishare.videochooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选视频的网格：第 0 格是相机的实时预览(点它录像)，其余各格是视频缩略图，选中的格带橙色边框。
 * 预览由 startCamera/stopCamera 开关。
 */
public class GridViewAdapter extends BaseAdapter implements SurfaceHolder.Callback {

	private Context mContext = null;
	private ArrayList<MediaModel> mList = null;								// 各格数据，第 0 格是相机
	/**
	 * Keyed by video path; a path whose thumbnail came back null is stored as null and not tried
	 * again.
	 */
	private HashMap<String, Bitmap> mThumbs = new HashMap<String, Bitmap>();	// 已生成的缩略图
	/**
	 * One view for the whole adapter, so the surface and its callback outlive grid scrolling.
	 */
	private View mCameraTile = null;										// 相机格
	private SurfaceHolder mHolder = null;									// 相机格的预览面
	private Camera mCamera = null;											// 预览用的相机

	/**
	 * resource 不用：各格都在代码里生成
	 */
	public GridViewAdapter(Context context, int resource, ArrayList<MediaModel> list) {
		mContext = context;
		mList = list;
	}

	public void refreshList(ArrayList<MediaModel> list) {
		// Swaps the data only; the caller must call notifyDataSetChanged for the grid to redraw.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MediaModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the grid from handing the camera tile as convertView to a thumbnail
		// cell, where the ImageView cast expects an ImageView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are square, with the grid's column width as side.
		int size = ((GridView) parent).getColumnWidth();
		if (position == 0) {
			if (mCameraTile == null) {
				FrameLayout tile = new FrameLayout(mContext);
				SurfaceView surface = new SurfaceView(mContext);
				surface.getHolder().addCallback(this);
				tile.addView(surface);
				TextView label = new TextView(mContext);
				label.setText("拍摄视频");
				label.setTextColor(Color.WHITE);
				label.setGravity(Gravity.CENTER);
				tile.addView(label);
				tile.setBackgroundColor(Color.BLACK);
				mCameraTile = tile;
			}
			// Layout params are set on every call because the column width can change.
			mCameraTile.setLayoutParams(new AbsListView.LayoutParams(size, size));
			return mCameraTile;
		}
		final ImageView image = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(6, 6, 6, 6);
		final MediaModel model = mList.get(position);
		// A selected model gets an orange background, which shows as a border through the 6 px
		// padding.
		image.setBackgroundColor(model.status ? 0xFFFF6600 : Color.TRANSPARENT);
		// The tag records which path this possibly recycled view now shows, checked when a
		// thumbnail arrives.
		image.setTag(model.url);
		image.setImageBitmap(mThumbs.get(model.url));
		// Only paths with no cached entry start a task; the entry is added in onPostExecute on the
		// UI thread, so the map is touched only from that thread.
		if (!mThumbs.containsKey(model.url)) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					return ThumbnailUtils.createVideoThumbnail(model.url, MediaStore.Images.Thumbnails.MINI_KIND);
				}

				@Override
				protected void onPostExecute(Bitmap thumb) {
					mThumbs.put(model.url, thumb);
					if (model.url.equals(image.getTag())) {
						image.setImageBitmap(thumb);
					}
				}
			}.execute();
		}
		return image;
	}

	/**
	 * 打开相机，相机格出现后开始预览
	 */
	public void startCamera() {
		if (mCamera == null) {
			try {
				// An open failure is logged and leaves mCamera null, so startPreview does nothing.
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				Log.i("debug", "camera open failed: " + e.getMessage());
			}
		}
		// If the surface does not exist yet, the preview starts later from surfaceCreated.
		startPreview();
	}

	/**
	 * 停止预览并释放相机，录像前必须释放
	 */
	public void stopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		if (mCamera != null && mHolder != null) {
			try {
				// Rotated 90 degrees for a portrait display.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (Exception e) {
				Log.i("debug", "camera preview failed: " + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Dropping the holder keeps startPreview from binding to a destroyed surface; the camera
		// itself stays open until stopCamera.
		mHolder = null;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
