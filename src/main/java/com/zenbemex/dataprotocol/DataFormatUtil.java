/*
 * Wraps a nested map in a response-protocol layout and reads and writes it by dotted paths through
 * JsonUtils. Every path except the top-level id starts with rs[<id>], so one map can hold several
 * result slots. Each slot has a ctl block for return code and note, a data block with in and out
 * parts (each with a pojo and a list), and a page block. The slot index comes from id(), which
 * normalizes the stored id and writes it back, so any slot accessor may modify the map. The
 * chained write and remove methods throw when JsonUtils reports a nonzero status and return this;
 * getters return null or a default instead.
 */
package com.zenbemex.dataprotocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFormatUtil {

	/**
	 * Path pieces are joined by plain concatenation, and all but rs and id start with a dot so
	 * they append directly: rs+"[0]"+data+out+list gives rs[0].data.out.list.
	 */
	public static String rs = "rs";//结果对象
	public static String ctl = ".ctl";//控制参数
	public static String rtcode = ".rtcode";//返回码
	public static String rtnote = ".rtnote";//返回码说明
	public static String id = "id";//索引标志
	public static String data = ".data";//数据数组
	public static String page = ".page";
	public static String in = ".in";//输入参数
	public static String out = ".out";//输出参数
	public static String pojo = ".pojo";//pojo数据对象
	public static String list = ".list";//list数据对象
	
	public static String code_success        = "0000";//成功
	public static String code_fail           = "0001";//操作失败
	public static String code_item_error     = "0002";//操作项错误
	public static String code_no_permit      = "0003";//没有操作项权限
	public static String code_cannot_operate = "0004";//当前状态下不能操作该操作项
	public static String code_no_resources   = "0005";//没有操作资源
	
	/**
	 * Backing map for every slot; the constructor leaves it non-null, and toMap returns this same
	 * instance rather than a separate map.
	 */
	private Map rsMap      = null;
	
	/**
	 * Upper bound for the slot index: id() clamps any larger stored id down to this value, so with
	 * the default 100 an id of 150 addresses rs[100].
	 */
	private int maxRsLength = 100;
	/**
	 * 测试用
	 * @param args
	 */
	public static void main(String[] args) {
		DataFormatUtil dfu = new DataFormatUtil();
		// No id has been set, so the first call through id() writes "0" and everything below lands
		// in slot rs[0] before the whole map is printed as JSON.
		try {
			dfu.rtcode(DataFormatUtil.code_success);
			dfu.rtnote("操作成功！");
			List list = new ArrayList();
			Map map = new HashMap();
			map.put("key1", "value1");
			map.put("key2", "value2");
			map.put("key3", "value3");
			list.add(map);
			dfu.outList(list);
			dfu.page(PageUtil.argpageno, 1);
			dfu.page(PageUtil.argpagenoall, 3);
			dfu.page(PageUtil.argpagerows, 10);
			dfu.page(PageUtil.argrowsall, 30);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(dfu.toJson());
	}
		
	/** 
	 * 得到结果的最大数量
	 * @return
	 */
	public int getMaxRsLength(){
		return maxRsLength;
	}

	/** 
	 * 设置当前索引
	 * @param id
	 * @return 
	 */
	public DataFormatUtil id(String id) throws Exception{
		// The raw string is written first and then id() normalizes it, so "abc" is rewritten as
		// "0" and "500" as the current maximum.
		if (JsonUtils.write(rsMap, DataFormatUtil.id, id)!=0) {
			throw new Exception("操作失败");
		}
		this.id();
		return this;
	}
	
	/**
	 * 添加一个输入参数list
	 * @param list list
	 * @return
	 */
	public DataFormatUtil inList(List list) throws Exception{
		// The list is handed to JsonUtils as one value under rs[id].data.in.list.
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+data+in+DataFormatUtil.list, list)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 删除整个输入参数list
	 * @return
	 */
	public DataFormatUtil inListRemove() throws Exception{
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+data+in+DataFormatUtil.list)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 设置一个输入对象
	 * @param key   key值，可以是如下的样子:key1.key2.key3
	 * @param value
	 * @return
	 * @see list
	 * @see pojo
	 */
	public DataFormatUtil inPojo(String key,Object value) throws Exception{
		// Without this check a null key would be concatenated into the path as the text null.
		if (key==null) {
			throw new Exception("设置输入对象key不能为null");
		}
		// The key is appended after pojo, so a dotted key such as a.b addresses
		// rs[id].data.in.pojo.a.b.
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+data+in+pojo+"."+key, value)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 删除整个输入对象
	 * @return
	 */
	public DataFormatUtil inPojoRemove() throws Exception{
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+data+in+pojo)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 设置整个输入对象
	 * @param pojo 整个输入对象
	 * @return
	 */
	public DataFormatUtil inPojoWhole(Object pojo) throws Exception{
		// Writes at the pojo node itself rather than under a key, so it covers every entry that
		// inPojo(key, value) addresses.
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+data+in+DataFormatUtil.pojo, pojo)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 删除整个输入参数
	 * @return
	 */
	public DataFormatUtil inRemove() throws Exception{
		// Removes the whole in node, taking both its pojo and its list.
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+data+in)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 添加一个输出参数list
	 * @param list list
	 * @return
	 */
	public DataFormatUtil outList(List list) throws Exception{
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+data+out+DataFormatUtil.list, list)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 删除整个输出参数list
	 * @return
	 */
	public DataFormatUtil outListRemove() throws Exception{
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+data+out+DataFormatUtil.list)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 取输出参数list，如果返回null，则返回一个空的list
	 * @return
	 */
	public ArrayList<Map<String, Object>> outNotNullList() {
		List list = null;
		// The cast fails when the stored list is not an ArrayList; that exception, like any other,
		// lands in the catch and yields a new empty list, so callers never get null.
		try {
			list = this.outList();
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				return (ArrayList<Map<String, Object>>) list;
			}
			return (ArrayList<Map<String, Object>>) list;
		} catch (Exception e) {
			return new ArrayList<Map<String, Object>>();
		}
	}
	
	/**
	 * 取输出参数list，如果返回null或者不转换，则返回一个空的list
	 * @return
	 */
	public ArrayList<Map<String, Object>> outNotNullListForPojo(String key) {
		List list = null;
		// Same scheme as outNotNullList, but the list comes from outPojoForList, so a String[] or
		// JSON text stored under the key is also accepted when the resulting list casts to
		// ArrayList.
		try {
			list = outPojoForList(key);
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				return (ArrayList<Map<String, Object>>) list;
			}
			return (ArrayList<Map<String, Object>>) list;
		} catch (Exception e) {
			return new ArrayList<Map<String, Object>>();
		}
	}
	
	/**
	 * 设置一个输出对象
	 * @param key   key值，可以是如下的样子:key1.key2.key3
	 * @param value
	 * @return
	 * @see list
	 * @see pojo
	 */
	public DataFormatUtil outPojo(String key,Object value) throws Exception{
		// Same path scheme as inPojo under out.
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+data+out+pojo+"."+key, value)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 取一个输出对象，没有找到值时返回默认值
	 * @param key    key值，可以是如下的样子:key1.key2.key3
	 * @param defObj 如果没有找到值，则默认值
	 * @return
	 */
	public Object outPojoForDef(String key,Object defObj){
		// A missing value returns defObj unchanged, whatever its type.
		Object value = JsonUtils.read(rsMap, rs+"["+this.id()+"]"+data+out+pojo+"."+key);
		if(null == value){
			return defObj;
		}
		
		// Only the listed type pairs are converted: an Integer default with "12" gives 12, and
		// with 2.7f gives 2 because intValue truncates. Any other pair returns the stored value
		// unchanged, even if its type differs from defObj. A non-numeric string makes parseInt
		// throw, and nothing in this method catches it.
		if(defObj instanceof Integer && value instanceof String){
			return Integer.parseInt((String) value);
		}
		if(defObj instanceof Long && value instanceof String){
			return Long.parseLong((String) value);
		}
		if(defObj instanceof Long && value instanceof Integer){
			// A Long default with Integer 5 goes through its text and gives 5L.
			return Long.parseLong(String.valueOf(value));
		}
		if(defObj instanceof Integer && value instanceof Float){
			return ((Float)value).intValue();
		}
		if(defObj instanceof String && value instanceof Integer){
			return String.valueOf(value);
		}
		if(defObj instanceof String && value instanceof Float){
			return String.valueOf(value);
		}
		if(defObj instanceof String && value instanceof Double){
			return String.valueOf(value);
		}
		return value;
	}
	
	/**
	 * 取输出参数list
	 * @return
	 */
	public List outPojoForList(String key){
		// A String[] becomes a fixed-size list view over the array, a List is returned as stored,
		// a String is parsed as JSON text, and anything else, including a missing value, yields
		// null.
		Object obj = this.outPojo(key);
		List list = null;
		if (obj instanceof String[]) {
			list = Arrays.asList((String[])obj);
		}else if (obj instanceof List) {
			list = (List)obj;
		}else if (obj instanceof String) {
			list = JsonUtils.jsonStringToList((String)obj);
		}
		return list;
	}
	
	/**
	 * 删除整个输出对象
	 * @return
	 */
	public DataFormatUtil outPojoRemove() throws Exception{
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+data+out+pojo)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 设置整个输出对象
	 * @param pojo 整个输出对象
	 * @return
	 */
	public DataFormatUtil outPojoWhole(Object pojo) throws Exception{
		// Same as inPojoWhole, but on the out side.
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+data+out+DataFormatUtil.pojo, pojo)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 取一个输出对象，并转换为默认值的类型.<br>
	 * 注意：强制转换的对象只能是参数本身，或者不影响本身所在的结构的类型.<br>
	 * 基本类型体系为：String、Integer、Boolean、Float、Long、Double、List、Map
	 * @param <T>
	 * @param key    key值，可以是如下的样子:key1.key2.key3
	 * @param defObj 如果没有找到值，则默认值
	 * @return
	 */
	public <T> T outPojoWithDef(String key,T defObj){
		Object value = JsonUtils.read(rsMap, rs+"["+this.id()+"]"+data+out+pojo+"."+key);
		if(null == value){
			return defObj;
		}
		try {
			// Types are compared by simple class name; when they match, the value is returned cast
			// to the default's class.
			String valueType = value.getClass().getSimpleName();
			// A null defObj throws here once a value exists, and the catch then returns that null
			// default.
			String defObjType = defObj.getClass().getSimpleName();
			if(valueType.equals(defObjType)){
				return (T) defObj.getClass().cast(value);
			}
			// dt selects the conversion branch from the default's type; -1 matches no case and
			// falls through to the plain cast after the try.
			int dt = 0;
			switch (defObjType) {
			case "String":
				dt = 0;
				break;
			case "Integer":
				dt = 1;
				break;
			case "Boolean":
				dt = 2;
				break;
			case "Float":
				dt = 3;
				break;
			case "Long":
				dt = 4;
				break;
			case "Double":
				dt = 5;
				break;
			default:
				dt = -1;//不转换
				break;
			}
			switch (dt) {
			case 0://String
				if("Boolean".equals(valueType)) {return defObj;}
				return  (T) defObj.getClass().cast(String.valueOf(value));
			case 1://Integer
				if("Boolean".equals(valueType)) {return defObj;}
				// Math.round yields an int for a Float and a long for a Double, hence the extra
				// int cast on the next line; 2.5f gives 3.
				if("Float".equals(valueType)) {return (T) defObj.getClass().cast(Math.round((Float)value));}
				if("Double".equals(valueType)) {return (T) defObj.getClass().cast((int)Math.round((Double)value));}
				// Other values go through their text and are truncated toward zero: "3.9" gives 3,
				// while "abc" throws and the catch returns the default.
				return  (T) defObj.getClass().cast((int)Double.parseDouble(String.valueOf(value)));
			case 2://Boolean
				// Only a String is converted, through parseBoolean, so any text other than true
				// (in any case) gives false; every other type keeps the default.
				if("String".equals(valueType)) {return  (T) defObj.getClass().cast(Boolean.parseBoolean(String.valueOf(value)));}
				return defObj;
			case 3://Float
				if("Boolean".equals(valueType)) {return defObj;}
				return  (T) defObj.getClass().cast(Float.parseFloat(String.valueOf(value)));
			case 4://Long
				if("Boolean".equals(valueType)) {return defObj;}
				// Math.round on the Float gives an int, which is turned into a long through its
				// text; 2.5f becomes 3L.
				if("Float".equals(valueType)) {return  (T) defObj.getClass().cast(Long.parseLong(String.valueOf(Math.round((Float)value))));}
				if("Double".equals(valueType)) {return  (T) defObj.getClass().cast(Math.round((Double)value));}
				// The (long) cast truncates as in the Integer branch: "7.8" gives 7L.
				return  (T) defObj.getClass().cast((long)Double.parseDouble(String.valueOf(value)));
			case 5://Double
				if("Boolean".equals(valueType)) {return defObj;}
				return  (T) defObj.getClass().cast(Double.parseDouble(String.valueOf(value)));
			}
		} catch (Exception e) {
			// Any parse or cast failure prints a line to standard output and falls back to the
			// default.
			System.out.println("异常了");
			return defObj;
		}
		// Reached only for defaults of an unlisted type such as List or Map. This cast is outside
		// the try, so a type mismatch throws to the caller.
		return (T) defObj.getClass().cast(value);
	}
	
	/**
	 * 删除整个输出参数
	 * @return
	 */
	public DataFormatUtil outRemove() throws Exception{
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+data+out)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 设置分页参数
	 * @param key   参数key
	 * @param value 参数值
	 * @return
	 */
	public DataFormatUtil page(String key,Object value) throws Exception{
		// Page fields live at rs[id].page.<key>, beside data rather than under it.
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+page+"."+key, value)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 删除整个分页参数
	 * @return
	 */
	public DataFormatUtil pageRemove() throws Exception{
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+page)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 取得分页中的rowsall
	 * @return
	 */
	public int pageRowsAll(){
		int ire = 0;
		try {
			// Accepts any stored type through its text: Integer 30 or "30" gives 30. A missing or
			// empty value gives 0, and "30.0" fails parseInt, so the catch also leaves 0.
			Object obj = JsonUtils.read(rsMap, rs+"["+this.id()+"]"+page+".rowsall");
			String sobj = null;
			if (obj==null) {
				return 0;
			}else{
				sobj = obj.toString();
			}
			if (sobj.isEmpty()) {
				return 0;
			}
			ire = Integer.parseInt(sobj);
		} catch (NumberFormatException e) {
		}
		return ire;
	}
	
	/**
	 * 强制设置整个分页为某个pojo对象
	 * @param pagepojo   pageutil.PagePojo/map
	 * @return
	 */
	public DataFormatUtil pageWhole(Object pagepojo) throws Exception{
		Object object = pagepojo;
		// A PagePojo is converted to a map first, so the page node holds map entries; any other
		// object is written as given.
		if (pagepojo instanceof PageUtil.PagePojo) {
			Map pojo = JsonUtils.pojoToMap(pagepojo);
			object = pojo;
		}
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+page, object)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 设置分页中的pageno，等效于page("pageno",pageno);
	 * @param pageno
	 * @return
	 */
	public DataFormatUtil pageno(int pageno) throws Exception{
		// Uses the literal key pageno under the current slot's page node.
		return this.page("pageno", pageno);
	}
	
	/**
	 * 设置分页中的pagerows，等效于page("pagerows",pagerows);
	 * @param pagerows
	 * @return
	 */
	public DataFormatUtil pagerows(int pagerows) throws Exception{
		return this.page("pagerows", pagerows);
	}
	
	/**
	 * 设置返回码
	 * @param code 返回码
	 * @return
	 */
	public DataFormatUtil rtcode(String code) throws Exception{
		// Stored at rs[id].ctl.rtcode, where the rtcode() getter reads it back for the same id.
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+ctl+rtcode, code)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 删除整个rtcode
	 * @return
	 */
	public DataFormatUtil rtcodeRemove() throws Exception{
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+ctl+rtcode)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 设置返回码信息
	 * @param note 返回码信息
	 * @return
	 */
	public DataFormatUtil rtnote(String note) throws Exception{
		if (JsonUtils.write(rsMap, rs+"["+this.id()+"]"+ctl+rtnote, note)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 删除整个rtnote
	 * @return
	 */
	public DataFormatUtil rtnoteRemove() throws Exception{
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+ctl+rtnote)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 设置得到结果的最大数量<br>
	 * 当ID大于定义值时，ID等效于该值
	 */
	public void setMaxRsLength(int maxRsLength){
		// Takes effect on the next id() call, which then clamps and rewrites the stored id; slots
		// already written at higher indexes remain in the map.
		this.maxRsLength = maxRsLength;
	}
	
	/** 
	 * 转换为json字符串
	 * @return json字符串
	 */
	public String toJson(){
		// Serializes the entire map, including the top-level id and every slot.
		return JsonUtils.mapToJsonString(rsMap);
	}
	
	/**
	 * 输出map
	 * @return
	 */
	public Map toMap(){
		return this.rsMap;
	}
	
	/**
	 * 初始化标准协议对象
	 */
	public DataFormatUtil() {
		// Delegates with null, so the map starts empty.
		this(null);
	}
	
	/**
	 * 初始化标准协议对象
	 */
	public DataFormatUtil(Object obj) {
		// The three type checks run in turn: a String is parsed as JSON text, while a Map or
		// another DataFormatUtil's map is passed through JsonUtils.clone.
		if (obj!=null) {
			if (String.class.isAssignableFrom(obj.getClass())) {
				this.rsMap = JsonUtils.jsonStringToMap((String)obj);
			}
			if (Map.class.isAssignableFrom(obj.getClass())) {
				this.rsMap = (Map<String, Object>) JsonUtils.clone(obj);
			}
			if (DataFormatUtil.class.isAssignableFrom(obj.getClass())) {
				this.rsMap = (Map) JsonUtils.clone(((DataFormatUtil)obj).toMap());
			}
		}
		// Covers a null argument, an unsupported type and a parse that yields null, so rsMap is
		// set after construction.
		if (this.rsMap==null) {
			this.rsMap = (Map<String, Object>)new HashMap();
		}
	}
	
	/**
	 * 取输入参数list，如不存在，则返回null
	 * @return
	 */
	public List inList(){
		Object obj = JsonUtils.read(rsMap, rs+"["+this.id()+"]"+data+in+list);
		// Only a List is returned; any other stored value, such as JSON text, gives null.
		if (obj instanceof List ) {
			return (List)obj;
		}
		return null;
	} 
	
	/**
	 * 从输入参数中取输入对象
	 * @param key   key值，可以是如下的样子:key1.key2.key3
	 * @return        返回对象
	 */
	public Object inPojo(String key){
		// Returns whatever is stored, with no type check or conversion.
		return JsonUtils.read(rsMap, rs+"["+this.id()+"]"+data+in+pojo+"."+key);
	}
	/**
	 * 取输入参数pojo，如不存在，则返回null
	 * @return
	 */
	public Map inPojoWhole(){
		Object obj = JsonUtils.read(rsMap, rs+"["+this.id()+"]"+data+in+pojo);
		if (obj instanceof Map ) {
			return (Map)obj;
		}
		return null;
	}
	
	/**
	 * 取输出参数list，如不存在，则返回null
	 * @return
	 */
	public List outList(){
		Object obj = JsonUtils.read(rsMap, rs+"["+this.id()+"]"+data+out+list);
		if (obj instanceof List ) {
			return (List)obj;
		}
		return null;
	}
	
	/**
	 * 从输出参数中取输出对象
	 * @param key   key值，可以是如下的样子:key1.key2.key3
	 * @return        返回对象
	 */
	public Object outPojo(String key){
		return JsonUtils.read(rsMap, rs+"["+this.id()+"]"+data+out+pojo+"."+key);
	}
	
	/**
	 * 删除某个输出对象
	 * @param key   key值，可以是如下的样子:key1.key2.key3
	 * @return        当前对象
	 */
	public DataFormatUtil outPojoRemove(String key) throws Exception{
		// Removes one entry under out.pojo, unlike the no-argument overload, which drops the whole
		// pojo node.
		if (JsonUtils.remove(rsMap, rs+"["+this.id()+"]"+data+out+pojo+"."+key)!=0) {
			throw new Exception("操作失败");
		}
		return this;
	}
	
	/**
	 * 取整个输出对象，如不存在，则返回null
	 * @return
	 */
	public Map outPojoWhole(){
		Object obj = JsonUtils.read(rsMap, rs+"["+this.id()+"]"+data+out+pojo);
		if (obj instanceof Map ) {
			return (Map)obj;
		}
		return null;
	}
	
	/**
	 * 取分页中某个属性
	 * @return
	 */
	public Object page(String skey){
		return JsonUtils.read(rsMap, rs+"["+this.id()+"]"+page+"."+skey);
	}
	
	/**
	 * 取返回码
	 * @return
	 */
	public String rtcode(){
		// StringUtils.parseObjToStr turns the stored code into text, so a number stored there
		// still comes back as a String.
		return StringUtils.parseObjToStr(JsonUtils.read(rsMap, rs+"["+this.id()+"]"+ctl+rtcode));
	}
	
	/**
	 * 取返回码信息
	 * @return
	 */
	public String rtnote(){
		return StringUtils.parseObjToStr(JsonUtils.read(rsMap, rs+"["+this.id()+"]"+ctl+rtnote));
	}
	
	/** 
	 * 取当前索引
	 * @return
	 */
	public String id(){
		// A missing id, or one that StringUtils.isNum rejects, becomes "0" and is written back; a
		// number above maxRsLength becomes that limit. With the default 100, "7" stays 7 and "250"
		// becomes "100". Because every slot path calls this method, reading any field can write
		// the id entry.
		String ids = StringUtils.parseObjToStr(JsonUtils.read(rsMap, DataFormatUtil.id));
		if (ids==null) {
			JsonUtils.write(rsMap, DataFormatUtil.id, "0");
			ids = "0";
		}else if (!StringUtils.isNum(ids)) {
			JsonUtils.write(rsMap, DataFormatUtil.id, "0");
			ids = "0";
		}else if (this.getMaxRsLength() < Integer.parseInt(ids)) {
			JsonUtils.write(rsMap, DataFormatUtil.id, String.valueOf(this.getMaxRsLength()));
			ids = String.valueOf(this.getMaxRsLength());
		}
		return ids;
	}
	
	/**
	 * 取整个分页
	 * @return
	 */
	public Object pageWhole() {
		// Returns the page node as stored, whether a map or any other value written by pageWhole.
		return JsonUtils.read(rsMap, rs+"["+this.id()+"]"+page);
	}

}
