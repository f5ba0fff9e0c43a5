/*
 * Holds one query condition as values fixed by either constructor; the three-argument form passes
 * null for arg, so only callers that name a custom suffix supply one.
 */
package uni.aegn.tj_quickfile;

/**
 * 查询条件：type 类型，size 每次查询的条数（0 不限），path 路径前缀，arg 类型 5 的自定义后缀
 */
public class Term {

    private final int type;
    private final int size;
    private final String path;
    private final String arg;

    public Term(int type, int size, String path) {
        this(type, size, path, null);
    }

    public Term(int type, int size, String path, String arg) {
        this.type = type;
        this.size = size;
        this.path = path;
        this.arg = arg;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getArg() {
        return arg;
    }
}
