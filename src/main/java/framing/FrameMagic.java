/*
 * Holds the magic number that FramedWriter writes ahead of each payload.
 */
package framing;

public final class FrameMagic {
    /**
     * 使用的魔数
     */
    public static int magic = 1663676756;
}
