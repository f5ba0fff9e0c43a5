/*
 * Holds one file's facts for the JS side: id, title and path are fixed at construction, while MIME
 * type, size and add time are set afterwards, and identity rests on the path alone.
 */
package uni.aegn.tj_quickfile;

import java.util.Objects;

/**
 * 文件信息，getter 供 JSON 使用
 */
public class Document {

    private final int id;
    private final String title;
    private final String path;
    private String mimeType;
    private String size;
    private long addTime;

    public Document(int id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * 同一路径即同一文件
     */
    @Override
    public boolean equals(Object o) {
        // Documents with the same path are equal even when id or title differ, two null paths also
        // count as equal, and hashCode hashes the same field, so sets and maps agree with equals.
        return o instanceof Document && Objects.equals(path, ((Document) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
