/*
 * Scans the device's MediaStore for files of a chosen kind and hands the matching list to a
 * callback. doInBackground turns the Term's type into one or more getAllFiles jobs, runs them on a
 * pool of three threads and waits for all of them, with each job appending to one synchronized
 * list. getAllFiles builds the query URI, selection and sort for its type, optionally narrows the
 * query by path prefix and row limit, and passes the cursor to getDocumentFromCursor.
 * getDocumentFromCursor keeps only rows whose path ends in an accepted suffix. onPostExecute then
 * delivers the combined list on the main thread.
 */
package uni.aegn.tj_quickfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocScannerTask extends AsyncTask<Term, Void, List<Document>> {


    /**
     * 线程集
     */
    List<Runnable> runnables = new ArrayList<>();

    // 查询文档
    final String[] DOC_PROJECTION = {MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATE_ADDED};

    /**
     * Columns read back by getDocumentFromCursor; every column it looks up by name must be listed
     * here, or getColumnIndexOrThrow throws.
     */
    String[] projection = DOC_PROJECTION;


    /**
     * A row is kept only if its path ends with one of these suffixes; type 5 checks its own suffix
     * instead. The match is case-sensitive, so "a.PDF" is dropped.
     */
    String[] suffixes = {".doc", ".docx", ".xls", ".xlsx", ".pdf", ".txt", ".rar", ".zip", ".pps", ".ppt", ".pptx", ".html", ".mp3", ".mp4", ".apk", ".png", ".jpg", ".jpeg", ".bmp", ".gif", ".webp", ".psd", ".svg", ".tiff"};


    /**
     * Used only to reach the ContentResolver in getAllFiles.
     */
    private Context context = null;

    /**
     * resultCallback may be null, in which case onPostExecute delivers nothing.
     */
    public DocScannerTask(Context context, FileResultCallback<Document> resultCallback) {
        this.context = context;
        this.resultCallback = resultCallback;
    }

    @Override
    protected List<Document> doInBackground(Term... terms) {
        // Only the first Term is used; a null Term yields an empty list without any query.
        Term term = terms[0];
        if (term == null) {
            return new ArrayList<>();
        }
        // 多个线程同时写入，需要同步
        List<Document> documents = Collections.synchronizedList(new ArrayList<>());
        // 异步收集
        if (term.getType() == -1) {
            // 所有文件（所有类型文档、压缩包、视频、音频、照片）
            for (int i = 0; i < 5; i++) {
                // Copy of the loop index so the anonymous Runnable can capture it; type -1 expands
                // to jobs for types 0 through 4: documents, spreadsheets/archives/packages, video,
                // audio and images.
                int j = i;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        documents.addAll(getAllFiles(j, term));
                    }
                };
                runnables.add(runnable);
            }
        } else if (term.getType() == 0) {
            // 所有文档
            for (int i = 0; i < 2; i++) {
                // Type 0 expands to jobs for types 0 and 1, so it covers both the MIME-matched
                // documents and the extension-matched xls, docx, apk and archive files.
                int j = i;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        documents.addAll(getAllFiles(j, term));
                    }
                };
                runnables.add(runnable);
            }
        } else {
            // Any other type, including 5 and unrecognised values, becomes a single job of that
            // type.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    documents.addAll(getAllFiles(term.getType(), term));
                }
            };
            runnables.add(runnable);
        }
        // At most three jobs run at once. With type -1 the five jobs queue, and the list fills in
        // completion order, so the combined result is not sorted by date across jobs.
        ExecutorService executorService = Executors.newFixedThreadPool(3);
        for (Runnable runnable : runnables) {
            executorService.execute(runnable);
        }
        // shutdown still lets queued jobs run; isTerminated becomes true only after every job has
        // finished, and the following loop spins until then.
        executorService.shutdown();
        // 等待结果，阻塞模式
        while (!executorService.isTerminated()) {
        }
        return documents;
    }

    /**
     * 通过类型检索资源
     */
    private ArrayList<Document> getAllFiles(final int type, Term term) {
        Log.d("getAllFiles_" + type, "getAllFiles: start");
        Uri externalUri = null;
        ArrayList<Document> results = new ArrayList<>();
        String selection = null;
        String[] selectArg = null;
        // Default table for types 0, 1, 5 and unknown types; types 2 to 4 swap in their
        // media-specific table.
        externalUri = MediaStore.Files.getContentUri("external");
        if (type == 0) {
            // 文档
            selectArg = new String[]{"text/html", "application/msword", "application/pdf", "text/plain", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
            // doc、html、pdf、txt、ppt、pptx
            selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                    + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                    + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                    + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";
        } else if (type == 1) {
            // 表格、docx、安装包、压缩包
            selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls' or "
                    + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx' or "
                    + MediaStore.Files.FileColumns.DATA + " LIKE '%.apk' or "
                    + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx' or "
                    + MediaStore.Files.FileColumns.DATA + " LIKE '%.zip' or "
                    + MediaStore.Files.FileColumns.DATA + " LIKE '%.rar'" + ")";
        } else if (type == 2) {
            // 视频
            externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selectArg = new String[]{"video/mp4"};
            selection = MediaStore.Video.Media.MIME_TYPE + " = ?";
        } else if (type == 3) {
            // 音频
            externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selectArg = new String[]{"audio/mpeg", "audio/ogg"};
            selection = MediaStore.Audio.Media.MIME_TYPE + " = ? or " + MediaStore.Audio.Media.MIME_TYPE + " = ?";
        } else if (type == 4) {
            // 图片
            externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selectArg = new String[]{"image/jpeg", "image/gif", "image/png", "image/x-ms-bmp", "image/vnd.wap.wbmp", "image/webp"};
            selection = MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ?";
        } else if (type == 5) {
            // 自定义类型
            selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE ?)";
            // Suffix match: arg ".csv" becomes "%.csv". Hits must end with arg itself to survive
            // getDocumentFromCursor.
            selectArg = new String[]{"%" + term.getArg()};
        } else {
            // Unknown types keep a null selection, so the query returns every row of the Files
            // table and only the suffix filter in getDocumentFromCursor narrows it; the path
            // filter below is skipped too.
            selectArg = null;
        }
        // The path narrows results to paths starting with it. The extra argument is appended after
        // any existing ones so it lines up with the trailing ?, and type 1, which has no
        // arguments, gets a one-slot array. Example: path /sdcard/Download becomes the argument
        // /sdcard/Download%.
        if (term.getPath() != null && !"".equals(term.getPath()) && selection != null) {
            selection = "(" + selection + ")" + " and " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
            String[] args = selectArg == null ? new String[1] : Arrays.copyOf(selectArg, selectArg.length + 1);
            args[args.length - 1] = term.getPath() + "%";
            selectArg = args;
        }
        // Newest rows come first by DATE_ADDED.
        String sort = MediaStore.Files.FileColumns.DATE_ADDED + " DESC ";
        // A positive size is appended to the sort string as a LIMIT, so each job returns at most
        // that many rows; with type -1 and size 10, up to 50 rows can come back in total.
        if (term.getSize() > 0) {
            sort += " limit " + term.getSize();
        }
        // query may return null, and then this job contributes an empty list.
        Cursor cursor = context.getContentResolver().query(externalUri, projection, selection, selectArg, sort);
        if (cursor != null) {
            // Type 5 filters only on its own arg as suffix, while other types use the shared
            // suffixes list. So a row the query matched, such as a path with an uppercase
            // extension, is still dropped.
            results = getDocumentFromCursor(cursor, type == 5 ? new String[]{term.getArg()} : suffixes);
            cursor.close();
        }
        return results;
    }

    private final FileResultCallback<Document> resultCallback;

    @Override
    protected void onPostExecute(List<Document> documents) {
        // Runs on the main thread once doInBackground has returned.
        super.onPostExecute(documents);
        if (resultCallback != null) {
            resultCallback.onResultCallback(documents);
        }
    }

    /**
     * 游标转成对象
     */
    private ArrayList<Document> getDocumentFromCursor(Cursor cursor, String[] suffixes) {
        ArrayList<Document> documents = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            // Rows without a path, or whose path ends in none of the given suffixes, are skipped
            // before any Document is built.
            if (path == null || !contains(suffixes, path)) {
                continue;
            }
            Document document = new Document(id, title, path);
            // A null or empty MIME type is stored as an empty string, so the Document never
            // receives null here.
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "";
            }
            document.setMimeType(mimeType);
            // Size is read as a string, whatever type the column stores.
            document.setSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
            document.setAddTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
            // Drops a row equal to one already kept by this job, as decided by Document.equals;
            // duplicates from different jobs are not checked here.
            if (!documents.contains(document)) {
                documents.add(document);
            }
        }
        return documents;
    }

    /**
     * Returns true at the first suffix the value ends with; the assignment inside the if holds the
     * last test result, so an empty suffix array gives false.
     */
    boolean contains(String[] suffixes, String value) {
        boolean found = false;
        for (String suffix : suffixes
        ) {
            if (found = value.endsWith(suffix)) {
                break;
            }
        }
        return found;
    }

}
