/*
 * Receives the finished result list of an asynchronous file scan.
 */
package uni.aegn.tj_quickfile;

import java.util.List;

public interface FileResultCallback<T> {

    void onResultCallback(List<T> results);

}
