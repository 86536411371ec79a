/*
 * A lazily created singleton that keeps at most one login progress dialog and one common progress
 * dialog, each in its own CommonProgressDialogHandler, and also shows short toasts. The display
 * methods create a handler and show its dialog. The close methods cancel the dialog and drop the
 * handler, so the next display starts fresh. Showing the login dialog again replaces it, but a
 * second common dialog request is ignored while one is open.
 */
package com.velnedor.aclassonemobile.util.hiLearning;

import android.content.Context;
import android.widget.Toast;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;

public class CommonDialogUtil {

    private static CommonDialogUtil instance = null;

    private CommonProgressDialogHandler loginProgressDialogHandler = null;
    private CommonProgressDialogHandler commonProgressDialogHandler = null;

    private Context mContext = null;
    
    public static CommonDialogUtil getInstance(){
        
        if(instance == null){
            instance = new CommonDialogUtil();
        }
        
        return instance;
    }
    
    /**
     * If a login dialog already exists, it is cancelled and a new one is built on the same
     * handler, so only one stays visible. The message is always the wait_for_login string,
     * resolved through the application context.
     */
    public void displayLoginProgressDialog(Context context){
        
        if(loginProgressDialogHandler == null){
            loginProgressDialogHandler = new CommonProgressDialogHandler(null, 989101);
            loginProgressDialogHandler.createDialog(context, ApplicationContextProvider.getContext().getString(R.string.wait_for_login));
        }else{
            loginProgressDialogHandler.closeDialog();
            loginProgressDialogHandler.createDialog(context, ApplicationContextProvider.getContext().getString(R.string.wait_for_login));
        }
    }
    
    public void closeLoginProgressDialog(){
        
        if(loginProgressDialogHandler != null){
            loginProgressDialogHandler.closeDialog();
            loginProgressDialogHandler = null;
        }
    }    

    /**
     * Resolves the resource id through the application context rather than the given context, then
     * delegates to the String overload.
     */
    public void displayCommonProgressDialog(Context context, int msgResId){
        displayCommonProgressDialog(context, ApplicationContextProvider.getContext().getString(msgResId));
    }

    /**
     * Does nothing while a common dialog handler exists, so a new message is not shown until
     * closeCommonProgressDialog has run.
     */
    public void displayCommonProgressDialog(Context context, String msg){
    			
        if(commonProgressDialogHandler == null){
        	
        	commonProgressDialogHandler = new CommonProgressDialogHandler(null, 989101);
        	commonProgressDialogHandler.createDialog(context, msg);
        }   	
    }
    
    public void displayHintMessage(Context context, String msg, int gravity) {

        // The text given to makeText is replaced by msg before showing. The gravity positions the
        // toast with zero x and y offsets.
        Toast toast = Toast.makeText(context, "message", Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
    
    public void closeCommonProgressDialog(){
        
        if(commonProgressDialogHandler != null){
        	commonProgressDialogHandler.closeDialog();
        	commonProgressDialogHandler = null;
        }
    }    
}
