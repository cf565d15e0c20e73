/*
 * Forwards tagged messages to android.util.Log at four levels and drops them all while the static
 * enabled flag is false; appending "" turns a null msg into the text "null".
 */
package app.log;

import android.util.Log;

public abstract class AppLog {

    public static boolean enabled = true;

    public static void error(String tag,String msg){
        if(enabled){
            Log.e(tag,msg+"");
        }
    }

    public static void info(String tag,String msg){
        if(enabled){
            Log.i(tag,msg+"");
        }
    }

    public static void debug(String tag,String msg){
        if(enabled){
            Log.d(tag,msg+"");
        }
    }

    public static void warn(String tag,String msg){
        if(enabled){
            Log.w(tag,msg+"");
        }
    }

}
