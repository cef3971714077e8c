package com.telvivex.xiaozhansdk.dal;

/**
 * One face of the face panel: its code (e.g. A05), its image file under gg_xiu/gg_emo/ and its
 * place in the panel.
 */
public class UIFace {
	private String imgId;
	private String imgPath;
	private int realPosition;

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public int getRealPosition() {
		return realPosition;
	}

	public void setRealPosition(int realPosition) {
		this.realPosition = realPosition;
	}
}
