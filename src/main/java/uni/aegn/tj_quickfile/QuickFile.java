/*
 * Exposes device file lookups and media-scan requests to uni-app JavaScript. Each quick method
 * builds a Term from type, row limit, path and optional suffix, then hands it to quickTermFile.
 * quickTermFile runs a fresh DocScannerTask, whose callback passes the document list on to the
 * JavaScript callback. quickByTerm reads every Term field from a JSON object and also trims the
 * merged list to the requested size. The doScannerCast variants send a media scanner broadcast for
 * external storage or for a given path.
 */
package uni.aegn.tj_quickfile;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuickFile extends UniModule {

    public static int  REQUEST_CODE=1020;

    String TAG = "QuickFile";


    /**
     * 刷新系统文件缓存
     */
    @UniJSMethod(uiThread = true)
    public void doScannerCast() {
        // Asks the media scanner to scan the external storage root, so newly added files can show
        // up in later queries.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(Environment.getExternalStorageDirectory());
        intent.setData(uri);
        mWXSDKInstance.getContext().sendBroadcast(intent);
    }


    /**
     * 刷新系统文件缓存
     */
    @UniJSMethod(uiThread = true)
    public void doScannerCast(JSONObject jsonObject) {
        // A missing or empty path falls back to the external storage root.
        String path = jsonObject.getString("path");
        File file;
        if (path == null || "".equals(path)) {
            file = Environment.getExternalStorageDirectory();
        } else {
            file = new File(path);
        }
        // A target that does not exist throws NullPointerException with a message saying the
        // directory is missing, and no broadcast is sent.
        if (!file.exists()) {
            throw new NullPointerException("指定目标目录不存在");
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        mWXSDKInstance.getContext().sendBroadcast(intent);
    }

    private void quickTermFile(Term term, FileResultCallback<Document> documentFileResultCallback) {
        // An AsyncTask instance can execute only once, so each query builds a new task; the
        // callback fires from onPostExecute on the main thread.
        new DocScannerTask(mWXSDKInstance.getContext(), documentFileResultCallback).execute(term);
    }

    /**
     * 所有文件查询
     */
    @UniJSMethod(uiThread = true)
    public void quickAllFile(final UniJSCallback callback) {
        // Type -1, size 0 (no row limit) and no path mean all five categories across all of
        // external storage.
        Term term = new Term(-1, 0, null);
        quickTermFile(term, new FileResultCallback<Document>() {
            @Override
            public void onResultCallback(List<Document> results) {
                callback.invoke(results);
            }
        });
    }

    /**
     * 查找文本文件
     */
    @UniJSMethod(uiThread = true)
    public void quickTextFile(final UniJSCallback callback) {
        // Type 0 runs both document jobs, types 0 and 1.
        Term term = new Term(0, 0, null);
        quickTermFile(term, new FileResultCallback<Document>() {
            @Override
            public void onResultCallback(List<Document> results) {
                callback.invoke(results);
            }
        });
    }

    /**
     * 查找视频文件
     */
    @UniJSMethod(uiThread = true)
    public void quickVideoFile(final UniJSCallback callback) {
        Term term = new Term(2, 0, null);
        quickTermFile(term, new FileResultCallback<Document>() {
            @Override
            public void onResultCallback(List<Document> results) {
                callback.invoke(results);
            }
        });
    }

    /**
     * 查找音频文件
     */
    @UniJSMethod(uiThread = true)
    public void quickAudioFile(final UniJSCallback callback) {
        Term term = new Term(3, 0, null);
        quickTermFile(term, new FileResultCallback<Document>() {
            @Override
            public void onResultCallback(List<Document> results) {
                callback.invoke(results);
            }
        });
    }

    /**
     * 查找图片文件
     */
    @UniJSMethod(uiThread = true)
    public void quickImageFile(final UniJSCallback callback) {
        Term term = new Term(4, 0, null);
        quickTermFile(term, new FileResultCallback<Document>() {
            @Override
            public void onResultCallback(List<Document> results) {
                callback.invoke(results);
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void quickByTerm(JSONObject jsonObject, final UniJSCallback callback) {
        // Missing fields default to type -1, size 0 (no limit) and arg .empty; a null path leaves
        // out the path filter, and arg is read only by type 5.
        final Term term = new Term(jsonObject.getInteger("type") == null ? -1 : jsonObject.getInteger("type"),
                jsonObject.getInteger("size") == null ? 0 : jsonObject.getInteger("size"),
                jsonObject.getString("path"),
                jsonObject.getString("arg") == null ? ".empty" : jsonObject.getString("arg"));

        quickTermFile(term, new FileResultCallback<Document>() {
            @Override
            public void onResultCallback(List<Document> results) {
                List<Document>  rs=new ArrayList<>();
                // Each job already limits its own rows, but types -1 and 0 run several jobs, so
                // the merged list is cut here. Example: size 10 with 37 results keeps the first 10
                // in list order, and with 4 results all 4 are kept.
                if (term.getSize() > 0) {
                    int size =term.getSize() < results.size() ? term.getSize() : results.size();
                for(int i=0;i<size;i++){
                    rs.add(results.get(i));
                }
                    callback.invoke(rs);
                } else {
                    callback.invoke(results);
                }
            }
        });
    }

}
