package com.telvivex.xiaozhansdk.dal;

import java.io.Serializable;

/**
 * Rich level of a user card: the points of the current and the next level and the points reached.
 */
public class LevelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int nextlevelpoint;
	private int currentlevelpoint;
	private int richpoint;
	private int richlevel;

	public int getNextlevelpoint() {
		return nextlevelpoint;
	}

	public void setNextlevelpoint(int nextlevelpoint) {
		this.nextlevelpoint = nextlevelpoint;
	}

	public void setCurrentlevelpoint(int currentlevelpoint) {
		this.currentlevelpoint = currentlevelpoint;
	}

	public int getRichpoint() {
		return richpoint;
	}

	public void setRichpoint(int richpoint) {
		this.richpoint = richpoint;
	}

	public int getRichlevel() {
		return richlevel;
	}

	public void setRichlevel(int richlevel) {
		this.richlevel = richlevel;
	}
}
