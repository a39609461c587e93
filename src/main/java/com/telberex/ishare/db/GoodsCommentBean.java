/*
 * Holds four strings for one comment with plain getters and setters. Nothing checks or converts
 * them, so the time stays in whatever text form the caller set, and unset fields read back as
 * null.
 */
package com.telberex.ishare.db;

/**
 * 一条商品评论：头像、用户名、时间与内容
 */
public class GoodsCommentBean {
	private String headPic;
	private String name;
	private String commentTime;
	private String commentContent;

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
}
