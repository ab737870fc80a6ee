/*
 * Wraps one Map tree and reads and writes it through JsonPath, using paths built from the suffix
 * fields. Every access goes under rs[id], where getId reads the top-level id key and writes a
 * corrected value back, so even getters can change the map. Inputs are written under data.in (list
 * and pojo), results are read from data.out, paging values from page, and the return code and note
 * from ctl. Writers throw when setValue does not return 0, while readers return null or a given
 * default.
 */
package app.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zenbemex.dataprotocol.PageUtil;

public class JsonStore{
    public static String idKey = "id";          //用户指定序号key
    public static String rootKey = "rs";        //main区域根节点名称
    public static String ctlSuffix = ".ctl";    //main控制信息区域key名称后缀
    public static String dataSuffix = ".data";  //main数据区域key名称后缀
    public static String pageSuffix = ".page";  //main分页相关信息key名称后缀
    public static String inSuffix = ".in";      //main入参数据相关信息key名称后缀
    public static String outSuffix = ".out";    //main返回数据相关信息key名称后缀
    public static String rtCodeSuffix = ".rtcode";//返回信息代码key名称后缀
    public static String rtNoteSuffix = ".rtnote";//返回信息说明key名称后缀
    public static String pojoSuffix = ".pojo";  //java对象数据key名称后缀
    public static String listSuffix = ".list";  //List数据key名称后缀

    public static String code0000 = "0000";     //返回信息代码
    public static String code0003 = "0003";     //返回信息代码
    public static String code0004 = "0004";     //返回信息代码
    public static String code0005 = "0005";     //返回信息代码
    //旧接口的返回代码名称
    public static String CODE_SUCCESS = code0000;
    public static String SUCCESS_CODE = code0000;
    public static String CODE_0000 = code0000;
    public static String CODE_NO_PERMISSION = code0003;
    public static String CODE_NOT_LOGIN = code0003;
    public static String CODE0003 = code0003;
    public static String CODE_INTEGRAL_LACK = code0004;

    /**
     * Never null after construction, since the constructor falls back to an empty HashMap.
     */
    private Map data = null;
    /**
     * The highest id that getId lets through; larger ids are cut down to it.
     */
    private int limit = 100;

    public JsonStore(){
        this(null);
    }

    public int getLimit(){
        return this.limit;
    }
    //没有id时,取默认id=0,超过最大长度,取最后一个id
    public String getId(){
        // A null or non-integer id becomes "0", and anything above limit becomes "100" under the
        // default limit; each is written back as a string. Negative values pass these checks, so
        // "-3" is returned unchanged. A digit string too large for int makes parseInt throw out of
        // this method.
        String tmp_id = Texts.toStringOrNull(app.store.JsonPath.getValue(this.data,this.idKey));
        if(tmp_id==null){
            app.store.JsonPath.setValue(this.data,this.idKey,"0");
            return "0";
        }else if(!Texts.isInteger(tmp_id)){
            app.store.JsonPath.setValue(this.data,this.idKey,"0");
            return "0";
        }else if(this.getLimit()<Integer.parseInt(tmp_id)){
            app.store.JsonPath.setValue(this.data,this.idKey,String.valueOf(this.getLimit()));
            return String.valueOf(this.getLimit());
        }else{
            return tmp_id;
        }
    }
    //传入一个List
    public JsonStore putList(List value) throws Exception {
        // setValue returns -1, and this throws, when a node on the path is a List where a key is
        // needed, for example when data.in holds a list.
        if(0!=app.store.JsonPath.setValue(this.data,this.rootKey+"["+this.getId()+"]"+this.dataSuffix+this.inSuffix+this.listSuffix,value)){
            throw new Exception("操作失败");
        }
        return this;
    }
    //传入一个java对象
    public JsonStore putPojo(String key, Object value) throws Exception {
        if(key==null){
            throw new Exception("设置输入对象key不能为null");
        }
        // The key is appended to the path as it is, so "a.b" nests b under a and a trailing "[n]"
        // stores into a list.
        if(0!=app.store.JsonPath.setValue(this.data,this.rootKey+"["+this.getId()+"]"+this.dataSuffix+this.inSuffix+this.pojoSuffix +"."+key,value)){
            throw new Exception("操作失败");
        }
        return this;
    }
    //获取返回List对象
    public List getOutList(){
        // Results are read from data.out, not from data.in where putList writes.
        Object outList = app.store.JsonPath.getValue(this.data, this.rootKey+"["+this.getId()+"]"+this.dataSuffix+this.outSuffix+this.listSuffix);
        if(outList instanceof List){
            return (List)outList;
        }else{
            return null;
        }
    }
    //返回一般类型List数据结构
    public ArrayList<Map<String,Object>> getList(){
        // Only an ArrayList passes the cast; any other List type throws ClassCastException, which
        // is caught and gives an empty list. The element type is not checked.
        try{
            List outList = getOutList();
            if(outList==null){
                return new ArrayList<Map<String,Object>>();
            }else{
                return (ArrayList<Map<String,Object>>)outList;
            }
        }catch (Exception e){
            return new ArrayList<Map<String,Object>>();
        }
    }
    //获取值
    public Object getPojoValue(String key){
        return app.store.JsonPath.getValue(this.data, this.rootKey+"["+this.getId()+"]"+dataSuffix+outSuffix+this.pojoSuffix +"."+key);
    }
    //获取值并类型转换(Err:值为空时不抛错)
    public Object getPojoConverted(String key,Object type){
        // A null value returns the default itself. Only the listed type pairs are converted: with
        // default 0, "42" gives 42 and a Float 2.7 gives 2. Any other pair returns the raw value
        // whatever the default's type, and an unparseable string throws NumberFormatException to
        // the caller.
        Object data = app.store.JsonPath.getValue(this.data, this.rootKey+"["+this.getId()+"]"+dataSuffix+outSuffix+this.pojoSuffix +"."+key);
        if(data==null){
            return type;
        }
        if(Integer.class.isInstance(type) && String.class.isInstance(data)){
            return Integer.parseInt((String)data);
        }
        if(Long.class.isInstance(type) && String.class.isInstance(data)){
            return Long.parseLong((String)data);
        }
        if(Long.class.isInstance(type) && Integer.class.isInstance(data)){
            return Long.parseLong(String.valueOf(data));
        }
        if(Integer.class.isInstance(type) && Float.class.isInstance(data)){
            return ((Float)data).intValue();
        }
        if(String.class.isInstance(type) && Integer.class.isInstance(data)){
            return String.valueOf(data);
        }
        if(String.class.isInstance(type) && Float.class.isInstance(data)){
            return String.valueOf(data);
        }
        if(String.class.isInstance(type) && Double.class.isInstance(data)){
            return String.valueOf(data);
        }
        return data;
    }
    //获取一般类型List数据结构
    public List getPojoList(String key){
        // A String[] becomes a fixed-size list backed by the array, a List is returned as stored
        // rather than copied, and a String is parsed as a JSON array, giving null if it isn't one.
        Object data = this.getPojoValue(key);
        if(data instanceof String[]){
            return Arrays.asList((String[]) data);
        }else if(data instanceof List){
            return ((List)data);
        }else if(data instanceof String){
            return app.store.JsonPath.parseList((String) data);
        }else{
            return null;
        }
    }
    //返回java对象map
    public Map getOutPojo(){
        Object outPojo = app.store.JsonPath.getValue(this.data, this.rootKey+"["+this.getId()+"]"+this.dataSuffix+this.outSuffix+this.pojoSuffix);
        if(outPojo instanceof Map){
            return (Map)outPojo;
        }else{
            return null;
        }
    }
    //获取java对象的值,按默认值的类型转换
    public <T> T getPojoTyped(String key,T type){
        // Conversion is chosen by comparing the simple class names of the stored value and the
        // default. Equal names cast directly; otherwise the switch on the default's type converts
        // through String.valueOf and a parse. Rounding and truncation differ: for an Integer
        // default, a Double 2.6 rounds to 3, while the String "2.6" truncates to 2. Boolean values
        // give the default instead of numbers or strings, and only a String converts to Boolean,
        // so "yes" gives false.
        Object data = app.store.JsonPath.getValue(this.data, this.rootKey+"["+this.getId()+"]"+dataSuffix+outSuffix+this.pojoSuffix +"."+key);
        if(data==null){
            return type;
        }
        try{
            String dic = data.getClass().getSimpleName();
            String typeClassName = type.getClass().getSimpleName();
            if(dic.equals(typeClassName)){
                return (T)type.getClass().cast(data);
            }
            switch (typeClassName){
                case "String":
                    if("Boolean".equals(dic)){
                        return type;
                    }
                    return (T)type.getClass().cast(String.valueOf(data));
                case "Integer":
                    if("Boolean".equals(dic)){
                        return type;
                    }else if("Float".equals(dic)){
                        return (T)type.getClass().cast(Math.round((Float)data));
                    }else if("Double".equals(dic)){
                        return (T)type.getClass().cast((int)Math.round((Double)data));
                    }
                    return (T)type.getClass().cast((int)Double.parseDouble(String.valueOf(data)));
                case "Long":
                    if("Boolean".equals(dic)){
                        return type;
                    }else if("Float".equals(dic)){
                        return (T)type.getClass().cast(Long.parseLong(String.valueOf(Math.round((Float)data))));
                    }else if("Double".equals(dic)){
                        return (T)type.getClass().cast(Math.round((Double)data));
                    }
                    return (T)type.getClass().cast((long)Double.parseDouble(String.valueOf(data)));
                case "Double":
                    if("Boolean".equals(dic)){
                        return type;
                    }
                    return (T)type.getClass().cast(Double.parseDouble(String.valueOf(data)));
                case "Boolean":
                    if("String".equals(dic)){
                        return (T)type.getClass().cast(Boolean.parseBoolean(String.valueOf(data)));
                    }
                    return type;
                case "Float":
                    if("Boolean".equals(dic)){
                        return type;
                    }
                    return (T)type.getClass().cast(Float.parseFloat(String.valueOf(data)));
            }
        }catch (Exception e){
            System.out.println("异常了");
            return type;
        }
        // Reached only for default types outside the switch. This cast is outside the try, so a
        // mismatch throws ClassCastException to the caller.
        return (T)type.getClass().cast(data);
    }

    public Object getPageValue(String key){
        // Paging values sit beside data, under rs[<id>].page.
        return app.store.JsonPath.getValue(this.data, this.rootKey+"["+this.getId()+"]"+this.pageSuffix+"."+key);
    }
    public JsonStore putPageValue(String key , Object value) throws Exception {
        if(0!=app.store.JsonPath.setValue(this.data,this.rootKey+"["+this.getId()+"]"+this.pageSuffix+"."+key,value)){
            throw new Exception("操作失败");
        }
        return this;
    }
    public String getRtCode(){
        // The return code and note are read from rs[<id>].ctl and converted with toString, so a
        // numeric code comes back as its text.
        return Texts.toStringOrNull(app.store.JsonPath.getValue(this.data, this.rootKey+"["+this.getId()+"]"+this.ctlSuffix+this.rtCodeSuffix));
    }
    public String getRtNote(){
        return Texts.toStringOrNull(app.store.JsonPath.getValue(this.data, this.rootKey+"["+this.getId()+"]"+this.ctlSuffix+this.rtNoteSuffix));
    }

    public String toJson(){
        // Returns null when serialization fails.
        return app.store.JsonPath.mapToJson(this.data);
    }

    public Map getData(){
        // Returns the live map, not a copy, so changes made through it affect this store.
        return this.data;
    }

    /**
     * A String is parsed as a JSON object, and a Map or another store's data is deep-copied so its
     * Maps and Lists are new ones. Any other type, JSON that fails to parse, or a failed copy
     * leaves an empty HashMap.
     */
    public JsonStore(Object inData){
        if(inData!=null){
            if(String.class.isAssignableFrom(inData.getClass())){
                this.data = app.store.JsonPath.parseMap((String)inData);
            }
            if(Map.class.isAssignableFrom(inData.getClass())){
                this.data = (Map) app.store.JsonPath.deepCopy(inData);
            }
            if(JsonStore.class.isAssignableFrom(inData.getClass())){
                this.data = (Map) app.store.JsonPath.deepCopy(((JsonStore)inData).getData());
            }
        }
        if(this.data==null){
            this.data = new HashMap();
        }
    }
    //旧接口名称
    public JsonStore put(String key, Object value) throws Exception {
        return putPojo(key, value);
    }
    //分页参数(pageno/pagerows)放入分页区域,其余放入java对象
    public JsonStore putInt(String key, int value) throws Exception {
        if(PageUtil.argpageno.equals(key) || PageUtil.argpagerows.equals(key)){
            return putPageValue(key, value);
        }
        return putPojo(key, value);
    }
    /**
     * getCode through toRequestJson are alternative names that only delegate.
     */
    public String getCode(){
        return getRtCode();
    }
    public String getMessage(){
        return getRtNote();
    }
    public Object getPojo(String key){
        return getPojoValue(key);
    }
    public <T> T getPojoOrDefault(String key, T type){
        return getPojoTyped(key, type);
    }
    public String toJsonString(){
        return toJson();
    }
    public String toRequestJson(){
        return toJson();
    }
}
