/*
 * Shows a splash image picked by screen orientation and centered on screen. After three seconds it
 * starts the DeepForest activity with no transition animation, then finishes itself.
 */
package com.midatec;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.cyvabex.jyukai.R;
import jp.dalrotix.deepforest.DeepForest;

public class start extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      
      LinearLayout layout=new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      layout.setGravity(Gravity.CENTER_HORIZONTAL);
      
      ImageView image=new ImageView(this);
      
      // The orientation is read once, at creation. Any value other than portrait, including
      // landscape or undefined, gets pj1.
      if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
         image.setBackgroundResource(R.drawable.pj0);
      }else{
         image.setBackgroundResource(R.drawable.pj1);
      }
      
      layout.addView(image);
      
      FrameLayout.LayoutParams frameParams=new FrameLayout.LayoutParams(
                                   LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      frameParams.gravity = Gravity.CENTER;
     
      // Adds to the existing content frame rather than replacing it. The frame params center the
      // vertical layout within that frame.
      addContentView(layout, frameParams);
            
      // 3초 후 게임 화면으로 전환
      Handler h=new Handler();
      // The Handler is created on the UI thread in onCreate, so run() executes on that thread
      // after 3000 ms.
      h.postDelayed(new Runnable(){
         @Override
         public void run() {
            
            start.this.startActivity(new Intent(start.this, DeepForest.class));
            // Passing 0, 0 right after startActivity removes the enter and exit animations.
            start.this.overridePendingTransition(0, 0);   
            // Finishing removes this screen, so going back from the game does not return here.
            start.this.finish();   
         }
         
         
      }, 3000);
      
      
      
   }//oncreate
   
    /** 키 이벤트는 처리하지 않음 **/
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Every key, back included, returns false, and super.onKeyDown is never called.
      switch(keyCode){
      case KeyEvent.KEYCODE_BACK:
         return false;
      }
      
      return false;
   }
   
   
}
