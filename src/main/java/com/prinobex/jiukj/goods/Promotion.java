/*
 * Holds a download link, text and two version fields; reset() changes none of them.
 */
package com.prinobex.jiukj.goods;

public class Promotion extends Resettable {
	public String	downloadUrl;
	public String	title;
	public String	content;
	public int		version;
	public int		updateType;

	@Override
	public void reset() {
	}
}
