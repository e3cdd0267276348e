/*
 * Non-instantiable helper whose only method shows a short toast with fixed text.
 */
package jp.co.gartelor.takami.mytakamilibs.view;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
 private MyToast(){

 };
 static public void toastShow(Context context){
	 Toast.makeText(context, "Test", Toast.LENGTH_SHORT).show();
 }
}
