/*
 * Reads, writes and removes values inside nested Map/List trees addressed by dot-separated paths,
 * converts between JSON text and maps, lists or objects through a shared Jackson ObjectMapper, and
 * deep-copies such trees. getFirstJsonKey and getSubUrl split each path into its first segment and
 * the rest, and a JsonKey holds that segment. A negative position means a map key; otherwise the
 * segment is a list index, optionally with a key naming the list inside a map. write and remove
 * descend recursively, then store each changed child back into its parent. Errors are printed
 * rather than thrown: reads give null, and mutators return -1 instead of 0.
 */
package com.zenbemex.dataprotocol;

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
import java.util.Set;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtils {

    /**
     * Created lazily by getObjectMapper and shared by every conversion method, so use it only
     * through that method.
     */
    private static ObjectMapper objectMapper;

    /**
     * Maps and collections are rebuilt as an empty instance of the same class, made through its
     * no-argument constructor, with each key and element cloned recursively. Strings, characters
     * and numbers are returned as the same reference. Other Serializable objects are copied by a
     * serialization round trip. A nested call catches its own errors and returns null, so a
     * failing element becomes null in the copy, while a top-level failure returns null.
     */
    public static Object clone(Object oldObject)
    {
        Object cloneObject = null;
        Object elementObject = null;
        try
        {
            if (oldObject!=null)
            {
                if (oldObject instanceof Map)
                {
                    // A class without an accessible no-argument constructor throws here, and the
                    // whole map copies as null.
                    Map map = (Map)((Map) oldObject).getClass().newInstance();
                    cloneObject = map;
                    Set<Map.Entry> entries = ((Map) oldObject).entrySet();
                    for (Map.Entry oldElement:entries)
                    {
                        Object keyObject = clone(oldElement.getKey());
                        elementObject = clone(oldElement.getValue());
                        map.put(keyObject,elementObject);
                    }
                }
                else if (oldObject instanceof Collection)
                {
                    Collection collection = (Collection)oldObject.getClass().newInstance();
                    cloneObject = collection;
                    Collection oldColl = (Collection)oldObject;
                    for (Object old:oldColl)
                    {
                        elementObject = clone(old);
                        collection.add(elementObject);
                    }
                }
                else if (oldObject instanceof String ||
                        oldObject instanceof Character ||
                        oldObject instanceof Number)
                {
                    cloneObject = oldObject;
                }
                else if (Serializable.class.isAssignableFrom(oldObject.getClass()))
                {
                    // Writes the object to an in-memory byte array and reads it back; a failure
                    // prints the message and leaves the result null.
                    ByteArrayOutputStream baos = null;
                    ObjectOutputStream   os = null;
                    ByteArrayInputStream  bais = null;
                    ObjectInputStream   is = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        os = new ObjectOutputStream(baos);
                        os.writeObject(oldObject);
                        bais = new ByteArrayInputStream(baos.toByteArray());
                        is = new ObjectInputStream(bais);
                        cloneObject = is.readObject();
                    } catch (Exception e) {
                        System.out.println("序列化异常： "+e.getMessage());
                    } finally {
                        // Input and output streams are closed in separate try blocks, so a failure
                        // closing one pair does not stop the other from closing.
                        try {
                            if (bais!=null) bais.close();
                            if (is!=null) is.close();
                        } catch (Exception e) {
                            System.out.println("释放Stream资源异常： "+e.getMessage());
                        }
                        try {
                            if (baos!=null) baos.close();
                            if (os!=null) os.close();
                        } catch (Exception e) {
                            System.out.println("释放Stream资源异常： "+e.getMessage());
                        }
                    }
                }
                else
                {
                    // Objects that cannot be serialized are returned as they are
                    cloneObject = oldObject;
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("对象克隆异常： "+e.getMessage());
        }
        return cloneObject;
    }

    /**
     * Builds the empty parent that the first segment of pojoUrl needs. With no position, it is a
     * HashMap mapping that key to null. Otherwise it is a list of position+1 nulls, wrapped as the
     * value of a one-entry HashMap when the segment also has a key.
     */
    private static Object createContainer(String pojoUrl) {
        Object toReturn = null;
        if (pojoUrl!=null)
        {
            JsonKey jsonKey = getFirstJsonKey(pojoUrl);
            if (jsonKey == null) return null;
            if (jsonKey.getPosition()<0){
                HashMap hashMap = new HashMap();
                toReturn = hashMap;
                hashMap.put(jsonKey.getKey(),null);
            }
            else{
                List list = new ArrayList<>();
                toReturn = list;
                // Fills indexes 0 to position, so position 2 gives [null, null, null] and a later
                // set at index 2 needs no padding.
                for (int x=0;x<=jsonKey.getPosition();x++){
                    list.add(null);
                }
                if (jsonKey.getKey()!=null&&!"".equals(jsonKey.getKey()))
                {
                    HashMap hashMap = new HashMap();
                    hashMap.put(jsonKey.getKey(),list);
                    toReturn = hashMap;
                }
            }

        }
        return toReturn;
    }

    /**
     * Index of the first element equal to extObj in the list at pojoUrl, with null matching null.
     * The result is -1 when the path does not lead to a list, nothing matches, or reading fails.
     */
    public static int getArrayPos(Object pojo,String pojoUrl,Object extObj) {
        int toReturn = -1;
        try {
            Object objList = read(pojo,pojoUrl);
            if (objList!=null&&objList instanceof List)
            {
                int arraySize = ((List) objList).size();
                for (int x=0;x<arraySize;x++)
                {
                    Object arrayObj = ((List) objList).get(x);
                    if ((extObj==null?arrayObj==null:extObj.equals(arrayObj)))
                    {
                        toReturn = x;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Returns -1 when the value is missing or not a list, so an empty list (0) can be told apart
     * from none.
     */
    public static int getArraySize(Object pojo,String pojoUrl) {
        int toReturn = -1;
        try {
            Object objList = read(pojo,pojoUrl);
            if (objList!=null&&objList instanceof List)
            {
                toReturn = ((List) objList).size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * For "a.b.c" the segment is "a"; a path without a dot is used whole.
     */
    private static JsonKey getFirstJsonKey(String pojoUrl) {
        JsonKey jsonKey = null;
        if (pojoUrl!=null)
        {
            int index = pojoUrl.indexOf(".");
            if (index == -1)
                jsonKey = new JsonKey(pojoUrl);
            else
                jsonKey = new JsonKey(pojoUrl.substring(0,index));
        }
        return jsonKey;
    }

    /**
     * Enables single-quoted JSON on every call, so text like {'a':1} parses.
     */
    private static ObjectMapper getObjectMapper() {
        if (objectMapper==null) objectMapper = new ObjectMapper();
        objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES,true);
        return objectMapper;
    }

    /**
     * "a.b.c" gives "b.c" and "a" gives null; the null ends the recursion in read, write and
     * remove.
     */
    private static String getSubUrl(String pojoUrl) {
        String toReturn =null;
        if (pojoUrl!=null)
        {
            int index = pojoUrl.indexOf(".");
            if (index != -1)
            {
                toReturn = pojoUrl.substring(index+1,pojoUrl.length());
            }
        }
        return toReturn;
    }

    public static List jsonStringToList(String jsonString) {
        if (jsonString != null) {
            try {
                return getObjectMapper().readValue(jsonString, List.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Map jsonStringToMap(String jsonString) {
        if (jsonString != null) {
            try {
                return getObjectMapper().readValue(jsonString, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Serialization errors are printed and give null, which is the same result as null
     * input.
     */
    public static String listToJsonString(List list) {
        if (list!=null)
        {
            try
            {
                return getObjectMapper().writeValueAsString(list);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        return null;
    }

    public static String mapToJsonString(Map map) {
        if (map!=null)
        {
            try
            {
                return getObjectMapper().writeValueAsString(map);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        return null;
    }

    public static String objectToJsonString(Object object) {
        if (object!=null)
        {
            try
            {
                return getObjectMapper().writeValueAsString(object);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        return null;
    }

    public static Map pojoToMap(Object object) {
        if (object!=null)
        {
            try
            {
                return getObjectMapper().convertValue(object,Map.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Resolves one segment, then recurses on the remainder. A segment without a position is looked
     * up in a Map by getKeyUrl. One with a position and a key indexes the List stored under that
     * key. One with a position and no key indexes pojo itself as a List. A wrong container type or
     * an out-of-range index leaves object null, and the next recursion stops at the null check, so
     * any missing step makes the whole read null.
     */
    public static Object read(Object pojo,String pojoUrl) {
        Object toReturn = null;
        if (pojo!=null&&pojoUrl!=null) {
            try {
                JsonKey jsonKey = getFirstJsonKey(pojoUrl);
                if (jsonKey == null) return null;
                Object object = null;
                if (jsonKey.getPosition() < 0) {
                    if (pojo instanceof Map){
                        object = ((Map) pojo).get(jsonKey.getKeyUrl());
                    }
                }
                else {
                    // Every condition is checked before get, so a missing key, a non-list value or
                    // an index at or past the end leaves object null instead of throwing.
                    if (jsonKey.getKey() != null && !"".equals(jsonKey.getKey())) {
                        if (pojo instanceof Map &&
                                ((Map) pojo).get(jsonKey.getKey()) != null &&
                                ((Map) pojo).get(jsonKey.getKey()) instanceof List &&
                                jsonKey.getPosition() < ((List) ((Map) pojo).get(jsonKey.getKey())).size()) {
                            object = ((List) ((Map) pojo).get(jsonKey.getKey())).get(jsonKey.getPosition());
                        }
                    } else {
                        if (pojo instanceof List&&jsonKey.getPosition()<((List) pojo).size())
                        {
                            object = ((List) pojo).get(jsonKey.getPosition());
                        }
                    }
                }
                String subUrl = getSubUrl(pojoUrl);
                if (subUrl != null)
                {
                    toReturn = read(object, subUrl);
                }
                else
                {
                    toReturn = object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Returns 0 on success, or -1 when the leaf's parent has the wrong type or an error is
     * printed. For a longer path it removes inside the child container, then writes that child
     * back under the first segment.
     */
    public static int remove(Object pojo,String pojoUrl)
    {
        int toReturn = -1;
        if (pojoUrl!=null&&pojo!=null)
        {
            try
            {
                JsonKey jsonKey = getFirstJsonKey(pojoUrl);
                String subUrl = getSubUrl(pojoUrl);
                if (subUrl != null)
                {
                    Object _object = read(pojo,jsonKey.getKeyUrl());
                    if (_object != null&&(_object instanceof Map|| _object instanceof List))
                    {
                        toReturn = remove(_object,subUrl);
                        if (toReturn == 0)
                        {
                            // Stores the modified child back into its parent; write's 0 or -1
                            // becomes the result.
                            toReturn = write(pojo,jsonKey.getKeyUrl(),_object);
                        }
                    }
                    else
                    {
                        // Nothing to remove below a missing container
                        toReturn = 0;
                    }
                }
                else
                {
                    if (jsonKey.getPosition()<0)
                    {
                        if (pojo instanceof Map){
                            ((Map) pojo).remove(jsonKey.getKeyUrl());
                            toReturn = 0;
                        }
                    }
                    else
                    {
                        if (jsonKey.getKey() != null && !"".equals(jsonKey.getKey())) {
                            Object _list = read(pojo,jsonKey.getKey());
                            if (_list!=null&&_list instanceof List) {
                                // Builds a segment of the form "[n]" for the same index so the
                                // unkeyed-list branch does the removal, then puts the list back
                                // under its key.
                                toReturn = remove(_list,"["+jsonKey.getPosition()+"]");
                                if (toReturn == 0)
                                    toReturn = write(pojo, jsonKey.getKey(), _list);
                            }
                        } else {
                            if (pojo instanceof List)
                            {
                                // An index past the end removes nothing but still counts as
                                // success.
                                if (((List) pojo).size() > jsonKey.getPosition())
                                    ((List) pojo).remove(jsonKey.getPosition());
                                toReturn = 0;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Returns 0 on success, or -1 when the leaf's parent is not the required container or an error
     * is printed. Trace: write(m, "a.b", v) on an empty map finds no "a", so it creates {b=null}
     * from the next segment. It puts v into that map, then stores the map under "a", leaving
     * {a={b=v}}.
     */
    public static int write(Object pojo,String pojoUrl,Object writeObject) {
        int toReturn = -1;
        if (pojoUrl!=null&&pojo!=null)
        {
            try
            {
                // Refuses to store an object inside itself. This compares by identity, so an
                // equal but distinct object is accepted.
                if (pojo == writeObject) return -1;
                JsonKey jsonKey = getFirstJsonKey(pojoUrl);
                String subUrl = getSubUrl(pojoUrl);
                if (subUrl != null)
                {
                    // An existing child of the wrong type, such as a string where a map is needed,
                    // is replaced by a new container.
                    Object _object = read(pojo,jsonKey.getKeyUrl());
                    if (_object == null || !(_object instanceof Map || _object instanceof List))
                    {
                        _object = createContainer(getFirstJsonKey(subUrl).getKeyUrl());
                    }

                    toReturn = write(_object,subUrl,writeObject);
                    if (toReturn == 0)
                    {
                        // Writing the child back attaches it when it was newly created by
                        // createContainer.
                        toReturn = write(pojo,jsonKey.getKeyUrl(),_object);
                    }
                }
                else
                {
                    if (jsonKey.getPosition()<0)
                    {
                        if (pojo instanceof Map){
                            ((Map) pojo).put(jsonKey.getKeyUrl(),writeObject);
                            toReturn = 0;
                        }
                    }
                    else
                    {
                        if (jsonKey.getKey() != null && !"".equals(jsonKey.getKey())) {
                            Object _list = read(pojo,jsonKey.getKey());
                            if (_list==null||!(_list instanceof List))
                            {
                                _list = createContainer("["+jsonKey.getPosition()+"]");
                            }
                            toReturn = write(_list,"["+jsonKey.getPosition()+"]",writeObject);
                            if (toReturn == 0)
                                toReturn = write(pojo,jsonKey.getKey(),_list);
                        } else {
                            if (pojo instanceof List)
                            {
                                int listSize = ((List) pojo).size();
                                // Pads with nulls so the index exists. Size 2 and position 4 add
                                // three nulls, giving size 5 before set fills index 4, and a
                                // position below the size adds none.
                                for (int x=0;x<=jsonKey.getPosition()-listSize;x++)
                                {
                                    ((List) pojo).add(null);
                                }
                                ((List) pojo).set(jsonKey.getPosition(),writeObject);
                                toReturn = 0;
                            }
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

}
