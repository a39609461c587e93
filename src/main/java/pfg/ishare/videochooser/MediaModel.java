/*
 * Holds one video grid cell: the file path and whether it is selected, both public and changeable.
 */
package pfg.ishare.videochooser;

/**
 * 选视频网格里的一格：文件路径与是否选中
 */
public class MediaModel {
	public String url = null;		// 视频文件路径
	public boolean status = false;	// 是否选中

	public MediaModel(String url, boolean status) {
		this.url = url;
		this.status = status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
