/*
 * Base Application whose subclasses name their main process, letting them test whether code runs
 * there.
 */
package com.ralbelio.jframework.base;

import android.app.Application;

import util.AppInfoUtil;

public abstract class CommonApplication extends Application {

    public static final String TAG = "CommonApplication";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    protected boolean isMainProcess(){
        // Looks up the current process name by pid; a null result counts as not the main process,
        // and the name match ignores case.
        String processName = AppInfoUtil.getProcessName(this,android.os.Process.myPid());
        if(processName != null && processName.equalsIgnoreCase(getMainProcessName())){
            return true;
        }else{
            return false;
        }
    }

    protected abstract String getMainProcessName() ;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the JVM to collect garbage.
        System.gc();
    }


}
