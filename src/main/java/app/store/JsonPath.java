/*
 * Reads and writes values in nested Map and List trees through dotted paths whose segments may end
 * in an index, as in "rs[0].data". getValue and setValue each handle the first segment (parsePath)
 * and recurse on the rest (subPath). On the way down, setValue builds missing Maps and Lists with
 * buildContainer and attaches them on the way back up. deepCopy copies such trees, and the JSON
 * helpers share one lazily created ObjectMapper. Failures give null, or -1 from setValue.
 */
package app.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonPath{

    private static ObjectMapper mapper = null;

    /**
     * Maps and Collections are rebuilt into a new instance of the same class, with keys and items
     * copied recursively; a class without a usable no-argument constructor lands in the outer
     * catch and gives null. Strings, Characters and Numbers are returned as they are. Other
     * Serializable values are round-tripped through serialization, giving null on failure, and
     * anything else is returned uncopied.
     */
    public static Object deepCopy(Object source){
        Object newObj = null;
        try{
            if(source==null){
                newObj = null;
            }else if(source instanceof Map){
                Map tmp = (Map) source.getClass().newInstance();
                for(Map.Entry<Object,Object> e:((Map<Object,Object>)source).entrySet()){
                    tmp.put(deepCopy(e.getKey()),deepCopy(e.getValue()));
                }
                newObj = tmp;
            }else if(source instanceof Collection){
                Collection tmp = (Collection) source.getClass().newInstance();
                for(Object item:(Collection<Object>)source){
                    tmp.add(deepCopy(item));
                }
                newObj = tmp;
            }else if(source instanceof String || source instanceof Character || source instanceof Number){
                newObj = source;
            }else if(Serializable.class.isAssignableFrom(source.getClass())){
                ByteArrayOutputStream out = null;
                ObjectOutputStream objOut = null;
                ByteArrayInputStream in = null;
                ObjectInputStream objIn = null;
                try{
                    out = new ByteArrayOutputStream();
                    objOut = new ObjectOutputStream(out);
                    objOut.writeObject(source);
                    in = new ByteArrayInputStream(out.toByteArray());
                    objIn = new ObjectInputStream(in);
                    newObj = objIn.readObject();
                }catch(Exception e){
                    System.out.println("序列化异常： "+e.getMessage());
                }finally{
                    try{
                        if(in!=null){in.close();};
                        if(objIn!=null){objIn.close();}
                    }catch(Exception e){
                        System.out.println("释放Stream资源异常： "+e.getMessage());
                    }
                    try{
                        if(out!=null){out.close();};
                        if(objOut!=null){objOut.close();}
                    }catch(Exception e){
                        System.out.println("释放Stream资源异常： "+e.getMessage());
                    }
                }
            }else{
                // not serializable: shared as is
                newObj = source;
            }
        }catch(Exception e){
            System.out.println("对象克隆异常： "+e.getMessage());
        }
        return newObj;
    }

    /**
     * Returns an empty container for the first segment of path: "x" gives {x=null}, "[2]" gives a
     * list of three nulls, and "a[1]" gives {a=[null, null]}, so the index is already in range.
     */
    private static Object buildContainer(String path){
        Object container = null;
        if(path!=null){
            PathSegment ps = parsePath(path);
            if(ps!=null){
                if(ps.getIndex()<0){
                    Map map = new HashMap();
                    map.put(ps.getPath(),null);
                    container = map;
                }else{
                    List list = new ArrayList();
                    for(int i=0;i<=ps.getIndex();i++){
                        list.add(null);
                    }
                    if(ps.getPath()!=null && !"".equals(ps.getPath())){
                        Map map = new HashMap();
                        map.put(ps.getPath(),list);
                        container = map;
                    }else{
                        container = list;
                    }
                }
            }
        }
        return container;
    }
    /**
     * Only the text before the first dot is parsed: "rs[0].data" gives the segment "rs[0]".
     */
    private static PathSegment parsePath(String path){
        PathSegment result = null;
        if(path!=null){
            int pIndex = path.indexOf(".");
            if(pIndex==-1){
                result = new PathSegment(path);
            }else{
                result = new PathSegment(path.substring(0, pIndex));
            }
        }
        return result;
    }
    /**
     * Every mapper it returns accepts single-quoted JSON names and strings.
     */
    private static ObjectMapper getMapper() {
        if(mapper==null){
            mapper=new ObjectMapper();
        }
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        return mapper;
    }
    /**
     * "a.b.c" gives "b.c"; a path with no dot gives null, which ends the recursion in getValue and
     * setValue.
     */
    private static String subPath(String path){
        String subPath = null;
        if(path!=null){
            int pIndex = path.indexOf(".");
            if(pIndex!=-1){
                subPath = path.substring(pIndex+1,path.length());
            }
        }
        return subPath;
    }

    /**
     * Null input or a parse failure returns null after printing the stack trace; parseMap behaves
     * the same way.
     */
    public static List parseList(String json){
        if(json!=null){
            try{
                return getMapper().readValue(json, List.class);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
    public static Map parseMap(String json){
        if(json!=null){
            try {
                return getMapper().readValue(json,Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Errors are swallowed, so null means either null input or a value Jackson could not write;
     * toJson behaves the same way.
     */
    public static String mapToJson(Map data){
        if(data!=null){
            try {
                return getMapper().writeValueAsString(data);
            } catch (Exception e) { }
        }
        return null;
    }
    public static String toJson(Object data){
        if(data!=null){
            try {
                return getMapper().writeValueAsString(data);
            } catch (Exception e) { }
        }
        return null;
    }

    /**
     * A plain segment reads a Map key, "[n]" reads a List, and "name[n]" reads element n of the
     * List stored under name. A wrong type or an out-of-range index leaves unit null, and every
     * deeper call on null returns null. Example: on {rs=[{id=5}]}, "rs[0].id" takes element 0 of
     * rs and returns 5.
     */
    public static Object getValue(Object src , String path){
        Object result = null;
        if(src==null || path==null){
            return result;
        }
        try{
            Object unit = null;
            PathSegment ps = parsePath(path);
            if(ps==null){
                return null;
            } else if(ps.getIndex()<0){
                if(src instanceof Map){
                    unit = ((Map)src).get(ps.getKey());
                }
            } else if(ps.getPath()==null || "".equals(ps.getPath())){
                if(src instanceof List && ps.getIndex()<((List)src).size()){
                    unit = ((List)src).get(ps.getIndex());
                }
            } else{
                if(src instanceof Map && ( ((Map)src).get(ps.getPath())!=null && ((Map)src).get(ps.getPath()) instanceof List ) && ps.getIndex()<((List)((Map)src).get(ps.getPath())).size()){
                    unit = ((List)((Map)src).get(ps.getPath())).get(ps.getIndex());
                }
            }
            String next = subPath(path);
            result = next!=null? getValue(unit,next): unit;
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns 0 on success and -1 on failure: a null src or path, src equal to data, a container
     * of the wrong kind, or an exception. For a longer path, the child for the first segment is
     * fetched or built, the rest of the path is set inside it, and only then is the child written
     * back into src. Example: on {}, "rs[0].x" builds {x=null}, sets it to {x=v}, then stores it
     * as element 0 of a new list under rs.
     */
    public static int setValue(Object src , String path , Object data){
        int result = -1;
        if(path==null || src==null){
            return result;
        }
        try{
            // The comparison uses equals, so data that is merely equal to src, such as an empty
            // map set into an empty map, is refused too.
            if(src.equals(data)){
                return result;
            }
            Object unit = null;
            PathSegment ps = parsePath(path);
            String next = subPath(path);
            if(next==null){
                if(ps.getIndex()<0){
                    if(src instanceof Map){
                        ((Map)src).put(ps.getKey(),data);
                    }else{
                        return result;
                    }
                }else{
                    if(ps.getPath()==null || "".equals(ps.getPath())){
                        if(src instanceof List){
                            int size = ((List) src).size();
                            // Pads until the index fits: size 1 and index 3 add three nulls,
                            // giving size 4 before set(3); an index already in range adds none.
                            for(int i=0;i<=ps.getIndex()-size;i++){
                                ((List) src).add(null);
                            }
                            ((List) src).set(ps.getIndex(),data);
                        }else{
                            return result;
                        }
                    }else{
                        // Reuses the List stored under the name, or builds one long enough for the
                        // index; storing it back afterwards attaches a newly built list.
                        Object lstTmp = getValue(src,ps.getPath());
                        if(!(lstTmp instanceof List)){
                            lstTmp = buildContainer("["+ps.getIndex()+"]");
                        }
                        result = setValue(lstTmp,"["+ps.getIndex()+"]",data);
                        if(result==0){
                            result = setValue(src,ps.getPath(),lstTmp);
                        }
                        return result;
                    }
                }
            }else{
                // The whole first segment is read, so "rs[0]" fetches an element. A value that
                // isn't a Map or List is replaced by a container shaped by the next segment.
                unit = getValue(src , ps.getKey());
                if(!(unit instanceof Map) && !(unit instanceof List)){
                    unit = buildContainer(parsePath(next).getKey());
                }
                result = setValue(unit,next,data);
                if(result==0){
                    result = setValue(src , ps.getKey() , unit);
                }
                return result;
            }
            result = 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
