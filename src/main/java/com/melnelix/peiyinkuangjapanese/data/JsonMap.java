package com.melnelix.peiyinkuangjapanese.data;

import java.util.HashMap;

/**
 * 一个 JSON 对象解析出的键值（如查词结果）
 */
public class JsonMap extends HashMap<String, Object> {
}
