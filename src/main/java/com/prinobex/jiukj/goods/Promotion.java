package com.prinobex.jiukj.goods;

/**
 * reset() is empty, so a reused promotion keeps every field.
 */
public class Promotion extends Resettable {
	public String	banner;
	public String	name;
	public String	link;
	public int		maxCount;
	public int		minCount;

	@Override
	public void reset() {
	}
}
