/*
 * Installs one process-wide handler for uncaught exceptions. When external storage is mounted, it
 * writes the stack trace to a new text file under zbooking/log on that storage, then prints the
 * trace and ends the process. getInstance creates and registers the instance only on its first
 * call. Later calls just replace the Context.
 */
package com.evtelio.zbooking.defaultexception;

import android.content.Context;
import android.os.Environment;

import com.evtelio.zbooking.handlerTask.HandlerTaskManager;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 程序意料不到的异常{@link Thread#setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler)},<br>
 * 该方法需要实现接口得{@link Thread.UncaughtExceptionHandler}的{@link #uncaughtException(Thread, Throwable)}获得异常信息-><br>
 * 然后我们继续将这异常信息存入文件,方便进行调试
 */
public class DefaultException implements Thread.UncaughtExceptionHandler {
   /**
    * The single instance; it is set as the default handler only when it is first created here.
    */
   private static DefaultException defaultException;
    protected Context mContext;
    private HandlerTaskManager taskManager;

    public DefaultException(Context context) {
        this.mContext = context;
        this.taskManager = HandlerTaskManager.getInstance();
    }

    public static DefaultException getInstance(Context context) {
        if (defaultException == null) {
            defaultException = new DefaultException(context);
            Thread.setDefaultUncaughtExceptionHandler(defaultException);//默认处理器来替换当前的处理器。
        } else {
            // Only the context changes; the handler registered by the first call stays in place.
            defaultException.mContext = context;
        }
        return defaultException;
    }

    /**
     * 当错误时,运行本方法,获取异常信息
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Without mounted external storage nothing is written; the trace is only printed before
        // exiting.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/zbooking/log");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is built from the current time in the device locale's date format.
            File execption = new File(file, "errorlog"
                    + new Date(System.currentTimeMillis()).toLocaleString()
                    + ".txt");
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(execption);
                ex.printStackTrace(writer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing flushes the trace into the file; if the file could not be opened, writer
                // stays null and nothing is closed.
                if (writer != null)
                    writer.close();
            }
        }
        ex.printStackTrace();
        // Ends the process with status 0; the default handler that was in place before is not kept
        // or called.
        System.exit(0);
    }
}
