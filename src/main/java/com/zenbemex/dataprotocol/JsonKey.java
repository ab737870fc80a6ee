/*
 * Splits a path segment such as list[3] into its name and an array position. Parsing happens once
 * in the constructor; the setters change fields afterward without reparsing, so keyUrl, key and
 * position can then disagree.
 */
package com.zenbemex.dataprotocol;

final class JsonKey {

	private String keyUrl = null;//初始化值
	
	private String key = null;    //key值
	
	/**
	 * -1 means no usable index: the segment has no bracket suffix, the index is negative, or the
	 * index cannot be parsed.
	 */
	private int position = -1;    //索引值
	
	/**
	 * key解析对象
	 * @param keyin keyUrl
	 */
	public JsonKey(String keyin) {
		this.keyUrl = keyin;
		this.parseKeyUrl();
	}
	
	/**
	 * 根据keyUrl解析出key和position
	 */
	private void parseKeyUrl(){
		if (keyUrl==null) {
			return;
		}
		//获取最后一个]
		int indexl = this.keyUrl.lastIndexOf("]");
		//获取最后一个[
		int indexr = this.keyUrl.lastIndexOf("[");
		//判断存在或格式
		if (indexr==-1||indexl==-1||indexr+1>indexl||!this.keyUrl.endsWith("]")) {
			// Unless the string ends with ] and its last [ comes before that, the whole text is
			// the key: a]b and a[1]x stay whole.
			key = keyUrl;
			return;
		}
		try {
			//获取字符串
			String index = this.keyUrl.substring(indexr+1, this.keyUrl.length()-1);
			//判断格式
			if (index!=null) {
				index = index.trim();
			}
			// Only an optional minus and digits pass after trimming: a[ 2 ] gives key a and
			// position 2, while a[] or a[x] keep the whole text as key.
			if (!index.matches("(|-)[0-9]+")) {
				key = keyUrl;
				return;
			}
			//获取索引
			Integer input = new Integer(index);
			int ii = -1;
			// A negative index stays -1, so a[-2] gives key a and position -1.
			if(input>=0){
				ii = input;
			}
			key = keyUrl.substring(0, indexr);
			position = ii;
		} catch (Exception e) {
			e.printStackTrace();
			// A number too large for int passes the regex but fails in the Integer constructor, so
			// it ends here with the whole text as key and position -1.
			key = keyUrl;
		}
	}

	/**
	 * 获取key值
	 * @return
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 获取keyUrl
	 * @return
	 */
	public String getKeyUrl() {
		return keyUrl;
	}

	/**
	 * 获取索引位置
	 * @return
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 设置key值
	 * @param key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 设置keyUrl
	 * @param keyUrl
	 */
	public void setKeyUrl(String keyUrl) {
		this.keyUrl = keyUrl;
	}

	/**
	 * 设置索引位置
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 私有默认构造
	 */
	@SuppressWarnings("unused")
	private JsonKey() {
	}

}
