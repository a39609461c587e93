package pfg.ishare.videochooser;

import java.io.File;

/**
 * 选视频的限制：单个文件的大小与可选的个数
 */
public class MediaChooserConstants {
	/** 单个视频最大的 MB 数 */
	private static final int MAX_VIDEO_SIZE_IN_MB = 100;
	/** 最多可选的视频个数 */
	public static int MAX_MEDIA_LIMIT = 100;
	/** 已选的视频个数，由选视频界面增减 */
	public static int SELECTED_MEDIA_COUNT = 0;

	/**
	 * 文件不超过大小限制时返回 0，超过时返回限制的 MB 数
	 */
	public static int ChekcMediaFileSize(File file) {
		return file.length() / (1024 * 1024) <= MAX_VIDEO_SIZE_IN_MB ? 0 : MAX_VIDEO_SIZE_IN_MB;
	}
}
