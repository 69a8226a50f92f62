/*
 * Static debug logger that prints one line per call, to standard out for d and to standard error
 * for e, while mIsLogEnable is true. Each line is prefixed with the thread name and the caller's
 * file, method and line number.
 */
package com.tortavo.classchatproto;

public class MLog {
    private static String rootName = "KOO-LOG";

    private static void init(String rootName) {
        MLog.rootName = rootName;
    }

    public static boolean mIsLogEnable = true;
    public static boolean mIsSaveDisk = false;

    public static void d(String msg) {
        if (mIsLogEnable) {
            //[线程名-类名-方法名-行数]message
            final String threadName = Thread.currentThread().getName();
            // Index 0 of a fresh Throwable's trace is d itself, so index 1 is its caller.
            final StackTraceElement traceElement=new Throwable().getStackTrace()[1];//调用的方法-的调用栈
            // The line number sits outside brackets: a call from sendData on main gives
            // "[main][JWebSocket.java][sendData]243[text]".
            String format = String.format("[%s][%s][%s]%s[%s]",threadName,traceElement.getFileName(),traceElement.getMethodName(),traceElement.getLineNumber(),msg);

            System.out.println(format);
        }

    }

    public static void e(String msg) {
        if (mIsLogEnable) {
            //[线程名-类名-方法名-行数]message
            final String threadName = Thread.currentThread().getName();
            final StackTraceElement traceElement=new Throwable().getStackTrace()[1];//调用的方法-的调用栈
            String format = String.format("[%s][%s][%s]%s[%s]",threadName,traceElement.getFileName(),traceElement.getMethodName(),traceElement.getLineNumber(),msg);

            System.err.println(format);
        }
    }
}
