/*
 * Downloads one URL to fileDownToPath/fileName. start skips the work if the final file exists;
 * otherwise it gets the length from lengthMap or HttpUtil, sizes a ".tmp" file to that length and
 * requests byte ranges per segment. Each response is written into the tmp file while the next
 * offset is saved as text in a ".cache" file, which a later start reads to resume. The network
 * thread posts messages to this Handler; handleMessage sums progress and renames the finished tmp
 * file. pause and cancel set flags the read loop checks, and resetStutus clears them for the next
 * start.
 */
package com.tortavo.androiddownloadsdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tortavo.androiddownloadsdk.core.DownThreadListener;
import com.tortavo.androiddownloadsdk.logmodule.ErrorCode;
import com.tortavo.androiddownloadsdk.utils.FileUtils;
import com.tortavo.androiddownloadsdk.utils.HttpUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownLoadUtil extends Handler {
    private static final String TAG = "DownloadTask";


    /**
     * Message codes posted from OkHttp's callback thread so that progress, finish, pause and
     * cancel reach the listener on this Handler's looper; onError, by contrast, is called directly
     * on whichever thread fails.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_CANCEL = 4;

    //保存下载的进度信息的进度

    private long[] mProgress;

    private HttpUtil mHttpUtil;

    private String fileUrl;

    /**
     * Final file name inside fileDownToPath; the tmp and cache names are built from it, and it is
     * the lengthMap key.
     */
    private String fileName;

    //要保存的文件
    private File mTmpFile;
    //传递过来的文件的大小
    private long mFileLength;
    //需要缓存的文件
    private File[] mCacheFiles;

    private String fileDownToPath;

    /**
     * Set from the caller's thread and read in the network read loop, hence volatile; cleared by
     * resetStutus.
     */
    private volatile boolean pause;

    private volatile boolean cancel;

    /**
     * A single segment covering the whole file; mProgress, mCacheFiles and confirmStatus all size
     * or count by this value.
     */
    private final int THREAD_COUNT = 1;

    private DownThreadListener downThreadListener;

    /**
     * Passed as the first argument of every onError call.
     */
    private String id;

    //设置重连计数器
    private int down_index = 0;

    //延时重连用
    private Handler handler = new Handler(Looper.getMainLooper());

    //保存之前下载的文件大小 文件名为key
    Map<String, Long> lengthMap;

    /**
     * Guards start against a second run while one is active; set in start and cleared only by
     * resetStutus.
     */
    private volatile boolean isDownloading = false;

    //重新下载次数
    private final int REDOWN_COUNT = 3;


    /**
     * The implicit no-argument Handler constructor binds this object to the constructing thread's
     * Looper, so it must be created on a thread that has one. lengthMap is the caller's map, both
     * read and written here.
     */
    public DownLoadUtil(String fileUrl, String id, String fileName, String fileDownToPath, Map<String, Long> lengthMap,DownThreadListener downThreadListener) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileDownToPath = fileDownToPath;
        this.downThreadListener = downThreadListener;
        mProgress = new long[THREAD_COUNT];
        mCacheFiles = new File[THREAD_COUNT];
        this.id = id;
        this.lengthMap = lengthMap;
        mHttpUtil = HttpUtil.getInstance();
    }


    public synchronized void start() {
        // Only existence is checked: any file already at the final name is reported finished with
        // its current length, and isDownloading is left untouched.
        File tmpFile = new File(fileDownToPath, fileName);
        //判断是否存在 如果有就直接回调并返回内容
        if (tmpFile.exists() && downThreadListener != null){
            downThreadListener.onFinished(fileUrl, tmpFile.length());
            return;
        }
        Log.e(TAG, "start: " + isDownloading + "\t" + fileUrl);
        // A second call while a download is active returns without any callback.
        if (isDownloading) {
            //正在下载
            return;
        }
        //如果没问题
        isDownloading = true;

        //进入多线程
        if (lengthMap.get(fileName) != null && lengthMap.get(fileName) > 0) {
            //表示已经存在长度了
            doLengthResponse(lengthMap.get(fileName));
        } else {
            //获取文件长度
            try {
                // The length request is asynchronous; its failure is reported as DOWNINTERRUPT and
                // the state is reset so the caller may retry.
                mHttpUtil.getContentLength(fileUrl, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        downThreadListener.onError(id, e, ErrorCode.DOWNINTERRUPT);
                        Log.e(TAG, "start:Exception "+ e.getMessage()+"\n"+fileUrl);
                        resetStutus();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.e(TAG, "start: "+response.code()+"\t isDownloading:"+isDownloading+"\t"+fileUrl );
                        // Any status other than 200 is an error, and clears the state so start()
                        // can run again.
                        if (response.code() != 200){
                            close(response.body());
                            downThreadListener.onError(id, new IOException("HTTP " + response.code()), ErrorCode.DOWNINTERRUPTIO);
                            resetStutus();
                        }
                        else {
                            {
                                //保存到内存当中
                                lengthMap.put(fileName, response.body().contentLength());
                                // Caching the length lets a later start skip this request; OkHttp
                                // gives -1 for an unknown length, which start's > 0 check treats
                                // as not cached.
                                close(response.body());
                                //进行多线程下载
                                doLengthResponse(lengthMap.get(fileName));
                            }
                        }
                    }
                });

            } catch (IOException e) {
                // A synchronous IOException from getContentLength is handled like the asynchronous
                // failure.
                e.printStackTrace();
                downThreadListener.onError(id, e, ErrorCode.DOWNINTERRUPT);
                resetStutus();
            }
        }


    }

    /**
     * Splits the length into THREAD_COUNT ranges, the last taking the remainder: 10 bytes over 3
     * gives 0-2, 3-5 and 6-9, while the current count of 1 makes a 1000-byte file one range 0-999.
     */
    private void doLengthResponse(long fileLength){
        mFileLength = fileLength;
//        0-10 11-20 21-30，先按照10分
        long block = mFileLength / THREAD_COUNT;

        // The tmp file sits beside the final file, so the rename on finish stays in one directory.
        mTmpFile = new File(fileDownToPath, fileName + ".tmp");
        if (!mTmpFile.getParentFile().exists()) {
            mTmpFile.getParentFile().mkdirs();
        }
        //不存在该文件去新建并且指定长度
        RandomAccessFile tmpAccessFile = null;

        try {
            tmpAccessFile = new RandomAccessFile(mTmpFile, "rw");
        } catch (FileNotFoundException e) {
            downThreadListener.onError(id, e, ErrorCode.FILENOTFOUND);
            e.printStackTrace();
            resetStutus();
            return;
        }

        // Pre-sizing the tmp file to the full length lets each range seek to its own offset and
        // write in place.
        try {
            //设置tmp文件大小
            tmpAccessFile.setLength(mFileLength);
        } catch (IOException e) {
            downThreadListener.onError(id, e, ErrorCode.SPACENOTENOUGHERROR);
            e.printStackTrace();
        } finally {
            close(tmpAccessFile);
        }

        for (int i = 0; i < THREAD_COUNT; i++) {
            long startIndex = i * block;
            long endIndex = 0;
            //判断是否是最后一个
            if (i + 1 != THREAD_COUNT) {
                endIndex = (i + 1) * block - 1;
            } else {
                endIndex = mFileLength - 1;
            }
            try {
                downloadFile(startIndex, endIndex, i);
            } catch (FileNotFoundException e) {
                downThreadListener.onError(id, e, ErrorCode.SPACENOTENOUGHERROR);
                resetStutus();
                e.printStackTrace();
            }
        }
    }


    /**
     * 下载方法
     *
     * @param startIndex
     */
    private void downloadFile(final long startIndex, final long endIndex, final int threadId) throws FileNotFoundException {
        //存放缓存文件
        final File mCacheFile = new File(fileDownToPath, "thread" + threadId + "_" + fileName + ".cache");

        // Kept so that cancel can delete the cache files when no download is running.
        mCacheFiles[threadId] = mCacheFile;
        //加入存缓存文件当中，供后面使用
        final RandomAccessFile cacheAccessFile = new RandomAccessFile(mCacheFile, "rwd");
        long finalStartIndex = startIndex;
        // Opening in "rwd" mode has already created the file, so this branch runs even on a first
        // attempt: readLine on the empty file gives null, parseLong throws NumberFormatException,
        // and the start stays at startIndex. After an interrupted run the file holds the next
        // offset as text, such as "8192", and the request resumes from there.
        if (mCacheFile.exists()) {
            String startIndexStr = null;
            try {
                startIndexStr = cacheAccessFile.readLine();
            } catch (IOException e) {
                downThreadListener.onError(id, e, ErrorCode.IOERROR);
                e.printStackTrace();
            }
            try {
                finalStartIndex = Long.parseLong(startIndexStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        final long finalStartIndex1 = finalStartIndex;
        //网络
        DownloadFileByRange(finalStartIndex1, startIndex, endIndex, threadId, cacheAccessFile, mCacheFile);
    }

    /**
     * Requests bytes finalStartIndex1 through endIndex; startIndex is used only for progress, and
     * the same open cache handle is reused across retries.
     */
    private void DownloadFileByRange(final long finalStartIndex1, final long startIndex, final long endIndex, final int threadId, final RandomAccessFile cacheAccessFile, final File mCacheFile) {
        try {
            mHttpUtil.downloadFileByRange(fileUrl, finalStartIndex1, endIndex, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // down_index counts failures across the object: failures one to three each
                    // schedule a retry after one second on the main looper with the same offsets,
                    // and the fourth reports DOWNINTERRUPT and resets. A 206 response sets the
                    // count back to zero.
                    down_index = down_index + 1;
                    if (down_index <= REDOWN_COUNT) {
                        //数量没有达到
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DownloadFileByRange(finalStartIndex1, startIndex, endIndex, threadId, cacheAccessFile, mCacheFile);

                            }
                        }, 1000);
                    } else {
                        close(cacheAccessFile);
                        downThreadListener.onError(id, e, ErrorCode.DOWNINTERRUPT);
                        resetStutus();
                    }


                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only 206 Partial Content is accepted; a server that ignores the Range header
                    // and answers 200 goes to the error branch below.
                    if (response.code() == 206) {
                        RandomAccessFile tmpAccessFile = null;
                        try {
                            down_index = 0;
                            InputStream inputStream = response.body().byteStream();
                            tmpAccessFile = new RandomAccessFile(mTmpFile,
                                    "rw");
                            tmpAccessFile.seek(finalStartIndex1);
                            /**
                             * 将网络流的数据写到本地文件
                             */
                            byte[] buffer = new byte[1024 << 2];
                            int length = -1;
                            long total = 0;// 记录本次下载文件的大小
                            long currentPosition = 0;// 记录断点位置
                            while ((length = inputStream.read(buffer)) > 0) {
                                // Cancel deletes the cache file so the next start begins at
                                // startIndex, whereas pause keeps it so the next start resumes;
                                // both are checked after each read, before that chunk is written.
                                if (cancel) {
                                    close(tmpAccessFile, cacheAccessFile, inputStream, response.body());
                                    cleanFile(mCacheFile);
                                    sendEmptyMessage(MSG_CANCEL);
                                    return;
                                }
                                if (pause) {
                                    close(tmpAccessFile, cacheAccessFile, inputStream, response.body());
                                    sendEmptyMessage(MSG_PAUSE);
                                    return;
                                }
                                tmpAccessFile.write(buffer, 0, length);
                                total += length;
                                currentPosition = finalStartIndex1 + total;
                                // 将当前的位置保存到文件中
                                cacheAccessFile.seek(0);
                                // The offset is rewritten from position 0 without truncation, and
                                // it only grows, so its text never gets shorter; resuming at 1000
                                // and reading two 4096-byte chunks leaves "9192".
                                cacheAccessFile.write((currentPosition + "")
                                        .getBytes("UTF-8"));

                                // 进度=当前下载的位置-每条线程开始下载的位置
                                mProgress[threadId] = currentPosition - startIndex;
                                // Progress counts from startIndex, so it includes earlier
                                // sessions' bytes: 9192, not 8192, in the example above.
                                sendEmptyMessage(MSG_PROGRESS);
                            }

                            // At end of stream the offset record is deleted before MSG_FINISH is
                            // posted.
                            close(tmpAccessFile, cacheAccessFile, inputStream, response.body());
                            cleanFile(mCacheFile);
                            sendEmptyMessage(MSG_FINISH);
                        }catch (Exception e){
                            // A failure while reading or writing keeps the cache file, so a later
                            // start resumes from the last saved offset.
                            close(tmpAccessFile, cacheAccessFile, response.body());
                            downThreadListener.onError(id, e, ErrorCode.DOWNINTERRUPT);
                            resetStutus();
                        }
                    } else {
                        close(cacheAccessFile, response.body());
                        downThreadListener.onError(id, new IOException("HTTP " + response.code()), ErrorCode.DOWNINTERRUPTIO);
                        resetStutus();
                    }
                }
            });
        } catch (IOException e) {
            // An IOException thrown while enqueuing takes the same retry path as onFailure.
            down_index = down_index + 1;
            if (down_index <= REDOWN_COUNT) {
                //重新连接
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DownloadFileByRange(finalStartIndex1, startIndex, endIndex, threadId, cacheAccessFile, mCacheFile);
                    }
                }, 1000);
            } else {
                close(cacheAccessFile);
                downThreadListener.onError(id, e, ErrorCode.DOWNINTERRUPT);
                resetStutus();
            }
            e.printStackTrace();
        }

    }

    private AtomicInteger childCanleCount = new AtomicInteger(0);
    private AtomicInteger childPauseCount = new AtomicInteger(0);
    private AtomicInteger childFinshCount = new AtomicInteger(0);

    /**
     * 每条线程去发送
     */
    @Override
    public void handleMessage(Message message) {
        if (downThreadListener == null)
            return;
        switch (message.what) {
            case MSG_PROGRESS:
                long curProgress = 0;
                for (long progress : mProgress) {
                    curProgress += progress;
                }
                Log.e(TAG, "MSG_PROGRESS: = " + curProgress);
                downThreadListener.onProgress(curProgress);
                break;
            case MSG_FINISH:
                //所有退出
                if (confirmStatus(childFinshCount)) return;
                // The length is read before the rename, and resetStutus runs before onFinished so
                // the listener may call start again, which then finds the final file.
                long fileLength = FileUtils.getFileSize(mTmpFile);
                mTmpFile.renameTo(new File(fileDownToPath, fileName));
                resetStutus();
                downThreadListener.onFinished(fileUrl, fileLength);
                break;
            case MSG_PAUSE:
                //下载暂停了 这个重新开始
                if (confirmStatus(childPauseCount)) return;
                resetStutus();
                downThreadListener.onPause();
                break;
            case MSG_CANCEL:
                //下载取消了
                if (confirmStatus(childCanleCount)) return;
                resetStutus();
                mProgress = new long[THREAD_COUNT];
                downThreadListener.onCancel();
                break;
        }
    }

    /**
     * 关闭流
     */
    private void close(Closeable... closeable) {
        final int length = closeable.length;
        try {
            for (int i = 0; i < length; i++) {
                // Null entries are skipped, so callers may pass handles that were never opened,
                // such as tmpAccessFile when its constructor failed.
                if (closeable[i] != null) {
                    closeable[i].close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < length; i++) {
                closeable[i] = null;
            }
        }
    }

    private void cleanFile(File... files) {
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null) {
                files[i].delete();
            }
        }
    }

    public void pause() {
        // Takes effect at the next chunk read by a running download; the flag stays set until
        // resetStutus clears it.
        pause = true;
    }

    public void cancel() {
        // The tmp file is deleted at once; when idle, the cache files are removed and onCancel is
        // called here, otherwise it arrives through MSG_CANCEL.
        cancel = true;
        // 将已经下载的临时文件删除
        cleanFile(mTmpFile);
        // 如果没有开始下载，则直接执行回调
        if (!isDownloading && downThreadListener != null) {
            cleanFile(mCacheFiles);
            resetStutus();
            //执行取消回调
            downThreadListener.onCancel();
        }

    }

    /**
     * Called on the error, pause, cancel and finish paths so start can run again; progress and the
     * confirmStatus counters are not reset here.
     */
    private void resetStutus() {
        //重置所有状态
        pause = false;
        cancel = false;
        isDownloading = false;
        down_index = 0;

    }

    private boolean confirmStatus(AtomicInteger count) {
        // Returns true, meaning skip, until the count reaches a multiple of THREAD_COUNT: with 3
        // segments the first two calls skip and the third proceeds; with 1 every call proceeds.
        if (count.incrementAndGet() % THREAD_COUNT != 0) {
            return true;
        }
        return false;
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
