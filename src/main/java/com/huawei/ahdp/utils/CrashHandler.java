/*
 * Process-wide uncaught-exception handler that writes a crash log before passing the exception on.
 * init stores the Context and installs the single instance as the default handler, keeping the
 * previous one. On a crash, uncaughtException gathers the package version and Build fields into
 * deviceInfo. It writes them with the stack traces to a timestamped file under Hdplog/crash on
 * external storage, waits three seconds, and then hands the thread and exception to the previous
 * handler. deviceInfo keeps its entries between crashes.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 捕获应用程序异常
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    
    /** 系统默认的UncaughtException处理类. */
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    /** CrashHandler实例. */
    private static CrashHandler instance = new CrashHandler();
    
    /** 程序的Context对象[上下文]. */
    private Context context;
    
    /** 用来存储设备信息和异常信息. */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    
    /** 用于格式化日期,作为日志文件名的一部分. */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    
    /**
     * 保证只有一个CrashHandler实例.
     */
    private CrashHandler()
    {
        // NO-OP
    }
    
    /**
     * 获取CrashHandler实例,单例模式
     * @return 返回实例
     */
    public static CrashHandler getInstance()
    {
        // The instance is built in the static initializer, so every caller gets the same object;
        // init must be called on it before it handles anything.
        return instance;
    }
    
    /**
     * 保存错误信息到文件中.
     * @param ex 异常对象
     * @return 返回文件名称
     */
    private String saveCrashInfo(Throwable ex)
    {
        StringBuffer sb = new StringBuffer();
        // deviceInfo is a HashMap, so the key=value lines come out in no set order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the main trace, each cause in the chain gets its own full trace, ending when
        // getCause returns null.
        Throwable cause = ex.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try
        {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Both the formatted time and the raw milliseconds go into the name, so two crashes in
            // the same second still get different files; the name follows
            // crash-yyyy-MM-dd-HH-mm-ss-<millis>.log.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            // The log is written only when external storage is mounted; a directory that cannot be
            // created makes the method return null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                String cachePath =
                    Environment.getExternalStorageDirectory().getPath() + "/Hdplog/crash/";
                File dir = new File(cachePath);
                if (!dir.exists())
                {
                    if (!dir.mkdirs())
                    {
                        return null;
                    }
                }
                try (FileOutputStream fos = new FileOutputStream(cachePath + fileName))
                {
                    fos.write(sb.toString().getBytes());
                }
            }
            return fileName;
        }
        catch (Exception e)
        {
            Log.e("CrashHandler", "an error occured while writing file..." + e);
        }
        return null;
        
    }
    
    /**
     * 收集设备参数信息.
     * @param context 上下文
     */
    private void collectDeviceInfo(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            // A package lookup error is logged and skipped, so the Build fields below are still
            // collected.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null)
            {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("CrashHandler", "an error occured when collect package info" + e);
        }
        
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields)
        {
            try
            {
                // Fields are read with a null receiver, as for static fields. A null value or a
                // failed read throws, is logged, and skips only that field.
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            }
            catch (Exception e)
            {
                Log.e("CrashHandler", "an error occured when collect crash info" + e);
            }
            
        }
    }
    
    /**
     * 初始化.
     *
     * @param ctx 上下文对象
     */
    public void init(Context ctx)
    {
        // The handler in place before this call is kept so that uncaughtException can pass the
        // crash on to it.
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * 当UncaughtException发生时会转入该函数来处理
     * 
     * @param thread 线程
     * @param ex 异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // A null throwable skips collecting and saving.
        boolean handled = ex != null;
        if (handled)
        {
            collectDeviceInfo(context);
            saveCrashInfo(ex);
        }
        
        if (handled || defaultHandler == null)
        {
            try
            {
                // Holds the crashing thread for three seconds before the previous handler is
                // called; an interrupt cuts the wait short and is only logged.
                Thread.sleep(3000); // 如果处理了,让程序继续运行3秒再退出
            }
            catch (InterruptedException e)
            {
                Log.e("CrashHandler", "error : " + e);
            }
            
        }
        // 交给系统默认的异常处理器
        defaultHandler.uncaughtException(thread, ex);
    }
    
}
