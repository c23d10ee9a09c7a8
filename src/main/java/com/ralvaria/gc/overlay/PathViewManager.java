/*
 * Runs a dedicated HandlerThread that owns the single PathView and attaches its window on request.
 * setContext must be called first: it starts the thread, and the handler and the view are created
 * only once that thread's looper is ready, so getPathView returns null until then. PathView.show
 * sends a message through postAddView, and shutdown clears the view and stops the thread.
 */
package com.ralvaria.gc.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 自定义的线程消息处理Manager.
 */
public class PathViewManager extends Handler{
    private static PathViewManager instance;
    private static Context context;
    private static PathView pathView;
    private static HandlerThread uiThread;
    
    public static final int HIDE_VIEW = 1;
    public static final int SHOW_VIEW = 0;
    public static final int SHUTDOWN_VIEW = 1;
    
    /**
     * Each call starts a new thread whose looper setup replaces the static handler and view.
     */
    public static void setContext(Context inContext) {
    	context = inContext.getApplicationContext();
    	uiThread = new HandlerThread("PathViewManager") {
    	    @Override
    	    protected void onLooperPrepared() {
    	        super.onLooperPrepared();
    	        // Bound to this thread's looper, so handleMessage, and with it addView, runs on
    	        // this thread.
    	        instance = new PathViewManager(getLooper());
        		pathView = new PathView(context, instance);
        		pathView.init(context);
    	    }   
    	};
        uiThread.start();
	}
    
    // Prevents instantiation
    private PathViewManager(Looper looper) {
        super(looper);
    }

	public static PathView getPathView() {
		return pathView;
	}

	public static void shutdown() {
		if (pathView != null) {
			pathView.shutdown(context);
		}
		if (uiThread != null) {
			// quit stops the looper without handling queued messages, so a pending attach request
			// is dropped.
			uiThread.quit();
		}
	}

	// 对接收到的消息进行处理的方法
    @Override
    public void handleMessage(Message msg) {
        // Every message attaches the view; the message's what value is never read.
        try {
            pathView.addView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加显示消息
     */
    protected void postAddView(){
        // An empty message is enough, since handleMessage ignores its contents.
        Message msg = obtainMessage();
        sendMessage(msg);
    }
}
