/*
 * Keeps at most one progress dialog on screen through a single static field, which every show and
 * close call shares.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class BProgressDialogUtil {
    private static ProgressDialog mProgressDialog;
    
    /**
     * 创建ProgressDialog对象 
     * 
     * @param title
     * @param message
     */
    public static void showDialog(Context context,String title, String message) {  
        // Closing first dismisses any dialog left from an earlier call before the field is
        // replaced.
        closeDialog(context);  
        mProgressDialog = new ProgressDialog(context);  
        if (!TextUtils.isEmpty(title)) {  
        	mProgressDialog.setTitle(title);  
        }
        if (!TextUtils.isEmpty(message)) {  
        	mProgressDialog.setMessage(message);  
        }  
        if(!mProgressDialog.isShowing()){  
        	mProgressDialog.show(); 
        }
        
    }
    
    /** 
     * 关闭ProgressDialog
     **/ 
    public static void closeDialog(Context context) { 
    	// The context must be an Activity; while it is finishing, nothing is dismissed and the
    	// field stays set.
    	if (mProgressDialog != null && !((Activity)context).isFinishing()) {  
        	mProgressDialog.dismiss();  
        	mProgressDialog = null;  
        }
    } 
}
