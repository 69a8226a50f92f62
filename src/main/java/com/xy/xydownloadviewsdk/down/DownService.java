/*
 * Keeps every class download in one in-memory list and runs class downloads one at a time, since
 * each new start pauses the previous download manager. Requests arrive as EventBus events on the
 * main thread; handlers change class status, start, pause or delete downloads, and answer with
 * response events. Status numbers carry the state as the code sets and reads them: 1 downloading,
 * 3 finished, 4 waiting, 0 stopped and 2 failed. Download manager callbacks update the list, post
 * progress and status to the UI, and start the next waiting class. Status and size writes and file
 * deletes run on one background thread.
 */
package com.xy.xydownloadviewsdk.down;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tortavo.androiddownloadsdk.DownLoadManager;
import com.tortavo.androiddownloadsdk.core.DownloadListner;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;
import com.tortavo.androiddownloadsdk.utils.FileUtils;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.xy.xydownloadviewsdk.api.ApiUtils;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.bean.CourseBean;
import com.xy.xydownloadviewsdk.dao.entity.ClassEntity;
import com.xy.xydownloadviewsdk.dao.entity.CourseEntity;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.DeleteAllEvent;
import com.xy.xydownloadviewsdk.event.DeleteByClassListEvent;
import com.xy.xydownloadviewsdk.event.DeleteByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.DeleteDownEvent;
import com.xy.xydownloadviewsdk.event.DeleteOneEvent;
import com.xy.xydownloadviewsdk.event.DownEvent;
import com.xy.xydownloadviewsdk.event.DownRateEvent;
import com.xy.xydownloadviewsdk.event.DownSizeEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseAllEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.event.ReportDownCountEvent;
import com.xy.xydownloadviewsdk.event.ReqDownCountEvent;
import com.xy.xydownloadviewsdk.event.RequestAllCourseEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.RequestClassListByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.RequestDownedEvent;
import com.xy.xydownloadviewsdk.event.RequestDowningEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllCourseEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseClassListByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.ResponseDeleteByClassListEvent;
import com.xy.xydownloadviewsdk.event.ResponseDownedEvent;
import com.xy.xydownloadviewsdk.event.ResponseDowningEvent;
import com.xy.xydownloadviewsdk.event.StartAllEvent;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;
import com.xy.xydownloadviewsdk.utils.ConvertDataUtils;
import com.xy.xydownloadviewsdk.utils.FileDeleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownService extends Service {
    /**
     * Replaced with a fresh listener by initEvent on every startDownLoad, so each manager gets its
     * own listener instance.
     */
    DownloadListner downloadListner;
    /**
     * The current manager, or null until the first start; startDownLoad pauses it before building
     * a new one.
     */
    DownLoadManager downLoadManager;
    /**
     * The single source of class state. List order matters: getFirstWaiting takes the first
     * status-4 entry, so waiting classes start in insertion order.
     */
    private List<ClassBean> classBeanList = new ArrayList<>();
    public static String TAG = "qxc-log DownService";
    /**
     * Being single-threaded, it runs database updates and directory deletes in the order they were
     * submitted. Its shutdown state also marks the service as destroyed for late server replies.
     */
    private ExecutorService executorService;
    private List<CourseEntity> courseEntityList = new ArrayList<>();
    /**
     * Each class's files live under this base path with the class id appended directly, with no
     * separator added.
     */
    private String filePathTo = Config.filePath;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DownService", "onCreate");
        // Registers the annotated handlers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownService", "onStartCommand");
        // Runs on every start command; loadData skips ids already in the list, so repeated starts
        // add no duplicates.
        loadData();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("DownService", "onStartCommand");
        // Unregisters first so no new request events arrive while the service tears down.
        EventBus.getDefault().unregister(this);
        // The pause's callbacks then find no class: nothing restarts and nothing more is queued.
        classBeanList.clear();
        if (downLoadManager != null) {
            downLoadManager.pause();
        }
        // Lets already queued tasks finish but takes no new ones; the isShutdown check in the
        // server reply relies on this.
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null; clients talk to the service only through EventBus events.
        return null;
    }


    /**
     * 第一次加载缓存 下载文件
     */
    private void loadData() {
        // Rebuilds the list from stored class rows, then restores each class's URL list from the
        // JSON preference saved under "<id>-medialist" when the class was added.
        List<ClassEntity> allClassEntity = DownloadDBManager.getAllClassEntity();
        for (int i = 0; i < allClassEntity.size(); i++) {
            // A later start (main screen shown again) keeps the classes already loaded.
            if (isExistClassList(allClassEntity.get(i).getId())) {
                continue;
            }
            ClassBean classBean = ConvertDataUtils.convertClassBean(allClassEntity.get(i));
            String appProfile = XYPreference.getCustomAppProfile(classBean.getId() + "-medialist");
            // A missing or empty preference leaves the URL list as the conversion produced it.
            if (appProfile != null && !"".equals(appProfile)) {
                classBean.setUrlList(DownConvertUtil.jsonToList(appProfile));
            }
            classBeanList.add(classBean);
        }
        // Posts the new unfinished count once loading is done.
        reportDownCout();
    }

    /**
     * Linear search by id; returns null when no class has that id.
     */
    private ClassBean getClassBean(String classId) {
        for (ClassBean classBean : classBeanList) {
            if (classBean.getId().equals(classId)) {
                return classBean;
            }
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PauseClassIdDownEvent(PauseClassIdDownEvent event) {
        // Acts only when the class is the one downloading; the pause then reaches onPause, which
        // sets it to 0 and starts the next waiting class.
        if (getClassBean(event.getClassId()).getStatus() == 1) {
            if (downLoadManager != null) {
                downLoadManager.pause();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AddDownEvent(AddDownloadEvent event) {
        for (ClassBean classBean : classBeanList) {
            if (classBean.getId().equals(event.getClassId())) {
                if (classBean.getUrlList() != null) {
                    DownEvent(new DownEvent(event.getClassId()));
                }
                return;
            }
        }
        String token = event.getToken();
        Log.d(TAG, "adddownload token =" + token);
        ApiUtils.recordquery(token, event.getClassId(), new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                // A reply that comes after the service was destroyed adds nothing.
                if (executorService.isShutdown()) {
                    return;
                }
                ClassBean classBean = (ClassBean) data;
                // A second add for the same id, handled while the first query was in flight, is
                // dropped here.
                if (isExistClassList(event.getClassId())) {
                    return;
                }
                // Reset to 0 so addClassBeanStart can make it downloading or waiting. The id,
                // course and title come from the event and override the reply's values.
                classBean.setStatus(0);
                classBean.setCourseId(event.getCourseId());
                classBean.setTitle(event.getClassName());
                classBean.setId(event.getClassId());
                // Stores the course with both counts at zero.
                DownloadDBManager.addCourse(new CourseEntity(event.getCourseId(), event.getCourseName(), event.getImg(), 0, 0));
                classBeanList.add(classBean);
                // The URL list is saved as JSON under "<id>-medialist", the key that loadData
                // reads back on a later start.
                String mediaListJson = DownConvertUtil.listToJson(classBean.getUrlList());
                XYPreference.addCustomAppProfile(classBean.getId() + "-medialist", mediaListJson);
                DownloadDBManager.addClass(ConvertDataUtils.convertClassEntity(classBean));
                addClassBeanStart(classBean);
                reportDownCout();
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private boolean isExistClassList(String id) {
        for (ClassBean bean : classBeanList) {
            if (bean.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts at once when no class has status 1; otherwise the class waits with status 4 until
     * startNext reaches it.
     */
    private void addClassBeanStart(ClassBean classBean) {
        //加入下载列表 判断如果没有下载 则开始下载
        if (!isDowning()) {
            startDownLoad(classBean);
        } else {
            //如果有下载 把自己加入等待队列
            classBean.setStatus(4);
            notifyStatusToUI(classBean);
        }
    }

    /**
     * Re-reads every course row from the database on each request.
     */
    private void loadCourseData() {
        courseEntityList = DownloadDBManager.getAllCourseEntity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReqDownCountEvent(ReqDownCountEvent event) {
        reportDownCout();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestAllCourseEvent(RequestAllCourseEvent event) {
        loadCourseData();
        List<CourseBean> list = new ArrayList<>();
        for (CourseEntity courseEntity : courseEntityList) {
            int downloadedCount = getDownloadedCount(courseEntity.getId());
            if (downloadedCount > 0) {
                CourseBean convertCourseBean = ConvertDataUtils.convertCourseBean(courseEntity);
                convertCourseBean.setDownloadedCount(downloadedCount);
                list.add(convertCourseBean);
            }
        }
        EventBus.getDefault().post(new ResponseAllCourseEvent(list));
    }


    /**
     * Counts in-memory classes of the course with status 3.
     */
    private int getDownloadedCount(String courseId) {
        int count = 0;

        for (ClassBean classBean : classBeanList) {
            if (classBean.getCourseId().equals(courseId) && classBean.getStatus() == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same count over stored rows; a null list counts as 0.
     */
    private int getDownloadedCount(List<ClassEntity> list) {
        if (list == null) {
            return 0;
        }
        int count = 0;
        for (ClassEntity classEntity : list) {
            if (classEntity.getStatus() == 3) {
                count++;
            }
        }
        return count;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PauseAllDownEvent(PauseAllEvent event) {
        for (ClassBean classBean : classBeanList) {
            //不是下载完成的 停止下载
            if (classBean.getStatus() != 3) {
                classBean.setStatus(0);
                notifyStatusToUI(classBean);
            }
        }
        if (downLoadManager != null) {
            downLoadManager.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeleteByClassListEvent(DeleteByClassListEvent event) {
        List<ClassBean> list = event.getList();
        // Checked before deleting, because isDowning(list) looks the ids up in the service list,
        // which deleteByList empties of them.
        boolean downing = isDowning(list);
        if (downing) {
            if (downLoadManager != null) {
                downLoadManager.pause();
            }
        }
        deleteByList(list);
        if (downing) {
            // Only when the deleted set held the running download does the next waiting class
            // start.
            startNext();
        }
        EventBus.getDefault().post(new ResponseDeleteByClassListEvent(list));

        // The handler ignores its argument, so null only triggers a fresh course list with updated
        // counts.
        RequestAllCourseEvent(null);
    }

    /**
     * Rows are deleted on the calling thread and classes leave the list at once. Each directory,
     * base path plus id, is removed later on the background thread, and both delete callbacks are
     * empty, so a failed delete goes unreported.
     */
    private void deleteByList(List<ClassBean> list) {
        List<ClassBean> deleteClassBeanList = new ArrayList<>();
        for (ClassBean classBean : list) {
            DownloadDBManager.deleteClass(classBean.getId());
            deleteClassBeanList.add(classBean);
        }
        classBeanList.removeAll(deleteClassBeanList);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                for (ClassBean classBean : deleteClassBeanList) {
                    FileUtils.deleteDir(filePathTo + classBean.getId(), new FileDeleteListener() {
                        @Override
                        public void onDeleteSuccess() {

                        }

                        @Override
                        public void onDeleteFailed() {

                        }
                    });
                }
            }
        });
        // Posts the smaller unfinished count right away, before the files are gone.
        reportDownCout();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeleteOneDownEvent(DeleteOneEvent event) {
        ClassBean classBean = getClassBean(event.getClassId());
        if (classBean == null) {
            return;
        }
        classBeanList.remove(classBean);
        List<ClassBean> list = new ArrayList<>();
        list.add(classBean);
        deleteByList(list);
        DownloadDBManager.deleteClass(classBean.getId());
        notifyDelToUI(classBean);
        if (classBean.getStatus() == 1) {
            if (downLoadManager != null) {
                downLoadManager.pause();
            }
            startNext();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeleteAllDownEvent(DeleteAllEvent event) {
        if (downLoadManager != null) {
            downLoadManager.pause();
        }
        for (ClassBean classBean : classBeanList) {
            // Every class gets a database delete, and only unfinished classes get a UI delete
            // notice. The whole list is then cleared and the entire base directory removed.
            DownloadDBManager.deleteClass(classBean.getId());
            if (classBean.getStatus() != 3) {
                notifyDelToUI(classBean);
            }
        }
        classBeanList.clear();
        reportDownCout();
        // Deletes the whole base directory, which also covers any files not tied to a listed
        // class.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDir(filePathTo, new FileDeleteListener() {
                    @Override
                    public void onDeleteSuccess() {

                    }

                    @Override
                    public void onDeleteFailed() {

                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeleteByCourseIdEvent(DeleteByCourseIdEvent event) {
        deleteByList(getDownedClassListByCourseId(event.getCoursrId()));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StartAllDownEvent(StartAllEvent event) {
        for (ClassBean classBean : classBeanList) {
            if (classBean.getStatus() == 2 || classBean.getStatus() == 0 || classBean.getStatus() == 1) {
                classBean.setStatus(4);
                notifyStatusToUI(classBean);
            }
        }
        if (!isDowning()) {
            startNext();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DownEvent(DownEvent event) {
        ClassBean classBean = getClassBean(event.getClassId());
        if (classBean.getStatus() == 1) {
            if (downLoadManager != null && downLoadManager.isDowning()) {
                KLog.d(TAG + " DownEvent :" + event.getClassId() + " pause");
                downLoadManager.pause();
            } else {
                KLog.d(TAG + " DownEvent :" + event.getClassId() + " set stop");
                classBean.setStatus(0);
            }
            return;
        }

        for (ClassBean tempClass : classBeanList) {
            if (!tempClass.getId().equals(event.getClassId())) {
                if (tempClass.getStatus() == 1) {
                    // Setting status 4 before the pause makes its onPause skip startNext, so it
                    // waits instead of starting another class.
                    tempClass.setStatus(4);
                    if (downLoadManager != null) {
                        downLoadManager.pause();
                    }
                    notifyStatusToUI(tempClass);
                }
            }
        }
        startDownLoad(classBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestDowningEvent(RequestDowningEvent event) {
        ResponseDowningEvent responseDowningEvent = new ResponseDowningEvent();
        responseDowningEvent.setClassBeanList(getDowningData());
        EventBus.getDefault().post(responseDowningEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestDownedEvent(RequestDownedEvent event) {
        ResponseDownedEvent responseDownedEvent = new ResponseDownedEvent();
        responseDownedEvent.setClassBeanList(getDownedData());
        EventBus.getDefault().post(responseDownedEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestAllDownEvent(RequestAllDownEvent event) {
        ResponseAllDownEvent responseAllDownEvent = new ResponseAllDownEvent();
        responseAllDownEvent.setClassBeanList(classBeanList);
        EventBus.getDefault().post(responseAllDownEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestClassListByCourseIdEvent(RequestClassListByCourseIdEvent event) {
        List<ClassBean> responseList = getDownedClassListByCourseId(event.getId());
        EventBus.getDefault().post(new ResponseClassListByCourseIdEvent(responseList));
    }

    /**
     * Filters by course id and status 3; courseId must be non-null, since equals is called on it.
     */
    private List<ClassBean> getDownedClassListByCourseId(String courseId) {
        List<ClassBean> downedClassListByCourseId = new ArrayList<>();
        for (ClassBean classBean : classBeanList) {
            if (courseId.equals(classBean.getCourseId())) {
                if (classBean.getStatus() == 3) {
                    downedClassListByCourseId.add(classBean);
                }
            }
        }
        return downedClassListByCourseId;
    }


    private List<ClassBean> getDowningData() {
        List<ClassBean> dataList = new ArrayList<>();
        for (ClassBean classBean : classBeanList) {
            if (classBean.getStatus() != 3) {
                dataList.add(classBean);
            }
        }
        return dataList;
    }

    private List<ClassBean> getDownedData() {
        List<ClassBean> dataList = new ArrayList<>();
        for (ClassBean classBean : classBeanList) {
            if (classBean.getStatus() == 3) {
                dataList.add(classBean);
            }
        }
        return dataList;
    }


    /**
     * Maps 0 or 2 to 4 when some class is downloading and to 1 otherwise; any other status gives
     * 0. For example, 2 with nothing running gives 1, and 3 gives 0.
     */
    private int changeStatus(int fromStatus) {
        if (fromStatus == 0 || fromStatus == 2) {
            if (isDowning()) {
                return 4;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Looks each id up in the service list, so statuses held by the passed beans do not matter and
     * ids no longer present are ignored.
     */
    private boolean isDowning(List<ClassBean> list) {
        for (ClassBean classBean : list) {
            ClassBean tempClass = getClassBean(classBean.getId());
            if (tempClass != null && tempClass.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean isDowning() {
        for (ClassBean classBean : classBeanList) {
            if (classBean.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    private ClassBean getFirstWaiting() {
        for (ClassBean classBean : classBeanList) {
            if (classBean.getStatus() == 4) {
                return classBean;
            }
        }
        return null;
    }

    /**
     * With nothing waiting it returns and leaves the current manager as it is.
     */
    private void startNext() {
        ClassBean first = getFirstWaiting();
        if (first == null) {
            return;
        }
        startDownLoad(first);
    }

    private void startDownLoad(ClassBean classBean) {
        //如果有下载先停止
        if (downLoadManager != null) {
            downLoadManager.pause();
        }
        initEvent();
        downLoadManager = new DownloadDataBuilder()
                .with(getApplicationContext())
                .filePath(filePathTo + classBean.getId())
                .id(classBean.getId())
                .urlList((LinkedList) classBean.getUrlList())
                .fileSize(classBean.getSize())
                .addDownListener(downloadListner)
                .build();
        Log.d("DownService:", "startDownLoad " + classBean.getTitle());
        downLoadManager.startDownload();
    }

    private void notifyStatusToUI(ClassBean classBean) {
        // Every status notice also reposts the unfinished count.
        EventBus.getDefault().post(new NotifyDownEvent(classBean.getId(), classBean.getStatus()));
        reportDownCout();
    }

    private void reportDownCout() {
        // Counts every status except 3. For example, statuses 1, 4, 3 and 0 give 3.
        int count = 0;
        if (classBeanList != null) {
            for (ClassBean classBean : classBeanList) {
                if (classBean.getStatus() != 3) {
                    count++;
                }
            }
        }
        EventBus.getDefault().post(new ReportDownCountEvent(count));
    }

    private void notifyDelToUI(ClassBean classBean) {
        // Also reposts the count, after the UI has been told which class went away.
        EventBus.getDefault().post(new DeleteDownEvent(classBean.getId()));
        reportDownCout();
    }

    /**
     * Builds the callbacks for one manager. Most of them look the class up by id and do nothing
     * for ids no longer in the list. onError and onFinished still call startNext, and onError
     * still posts a status-2 notice.
     */
    private void initEvent() {
        downloadListner = new DownloadListner() {
            @Override
            public void onProgress(final String id, final long progress) {
                Log.d("DownService", "onProgress " + progress);

                // Progress is kept in memory and posted to the UI right away; the database write
                // follows on the background thread.
                for (ClassBean classBean : classBeanList) {
                    if (classBean.getId().equals(id)) {
                        classBean.setDownSize(progress);
                        EventBus.getDefault().post(new DownSizeEvent(classBean.getId(), progress));
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadDBManager.updateClassDownSize(id, progress);
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onPause(final String id) {
                // Status 4 means DownEvent or StartAllEvent put the class back to waiting, so it
                // keeps 4 and nothing new starts. Any other status triggers startNext and becomes
                // 0. The database gets 0 in both cases.
                Log.d("DownService", "onPause " + id);

                for (ClassBean classBean : classBeanList) {
                    if (classBean.getId().equals(id)) {
                        if (classBean.getStatus() != 4) {
                            startNext();
                            classBean.setStatus(0);
                        }
                        notifyStatusToUI(classBean);
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadDBManager.updateClassStatus(id, 0);
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onCancel(final String id) {
                Log.d("DownService", "onCancel " + id);
                for (ClassBean classBean : classBeanList) {
                    if (classBean.getId().equals(id)) {
                        classBean.setStatus(0);
                        notifyStatusToUI(classBean);
                        startNext();
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadDBManager.updateClassStatus(id, 0);
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onError(final String id, final Exception e, int code) {
                Log.d("DownService", "onError " + e.getMessage());
                // The class stops in error, and the next waiting one starts.
                ClassBean classBean = getClassBean(id);
                if (classBean != null) {
                    classBean.setStatus(2);
                }
                // Notifies the UI of failure even when the id is no longer listed, and the next
                // waiting class starts in either case.
                EventBus.getDefault().post(new NotifyDownEvent(id, 2));
                if (classBean != null) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            DownloadDBManager.updateClassStatus(id, 2);
                        }
                    });
                }
                startNext();
            }

            @Override
            public void onFinished(final String id) {
                downLoadManager.pause();
                Log.d("DownService", "onFinished " + id);
                for (ClassBean classBean : classBeanList) {
                    if (classBean.getId().equals(id)) {
                        classBean.setStatus(3);
                        notifyStatusToUI(classBean);
                        EventBus.getDefault().post(new RequestAllCourseEvent());
                        startNext();
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadDBManager.updateClassStatus(id, 3);
                            }
                        });
                        return;

                    }
                }
                startNext();
            }

            @Override
            public void onDownloadRate(final String id, final long rate) {
                Log.d("DownService", "onDownloadRate " + id + " rate=" + rate);
                for (ClassBean classBean : classBeanList) {
                    if (classBean.getId().equals(id)) {
                        classBean.setRateSize(rate);
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new DownRateEvent(id, rate / 2));
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onGetDownLoadKey(OnGetDownloadKey key) {
                HashMap<String, String> keyMap = new HashMap<>();
                key.OnGetDownloadKeyResult(keyMap);
            }

            @Override
            public void onStart(final String id) {

                for (ClassBean classBean : classBeanList) {
                    if (classBean.getId().equals(id)) {
                        classBean.setStatus(1);
                        notifyStatusToUI(classBean);
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadDBManager.updateClassStatus(id, 1);
                            }
                        });
                        break;
                    }
                }
            }
        };
    }
}
