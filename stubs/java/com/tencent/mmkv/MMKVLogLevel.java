// Stand-in for MMKV's MMKVLogLevel (com.tencent:mmkv's native library cannot load on a JVM).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
