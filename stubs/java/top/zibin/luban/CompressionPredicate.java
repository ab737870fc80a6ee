// Stand-in for Luban 1.1.x's CompressionPredicate (top.zibin:Luban, not served in that shape).
package top.zibin.luban;

/** false: the image is handed back as it is, without compressing. */
public interface CompressionPredicate {

    boolean apply(String path);
}
