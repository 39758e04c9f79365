/*
 * Draws up to five menu icons around given centres and maps a released touch to the nearest icon
 * within reach, reporting that icon's id to an OnMenuItemClickListener. Icons are drawn in id
 * order from 0 to 4; items with other ids are kept but not drawn. The hit test uses each icon's
 * bitmap width as its radius. hide removes menuContentView from the window manager only while it
 * is marked attached, so a second call does nothing.
 */
package com.dallatro.smarthomecellphone.alterwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class RadialMenuView extends View {

	private WindowManager windowManager;

    private int menuWidth;
    private int menuHeight;

    private MenuItem[] items = new MenuItem[0];

    private boolean expanded;
    private boolean isAttached;

    private View menuContentView;


    class MenuItem{
        int itemId;
        Bitmap iconBitmap;

        float centerX;
        float centerY;


    }

    public interface OnMenuItemClickListener{
        void onMenuItemClick(int itemId);

    }

    private OnMenuItemClickListener menuClickListener;

    public RadialMenuView(Context context){
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// Only ACTION_UP is examined, but every event, including down and move, is consumed
    	// because the method returns true.
    	if(event.getAction() == MotionEvent.ACTION_UP ){
      		 if(!expanded)
      		 {

      		 }
      			 int tmpId = -1;

      			 float tmpX = event.getX();
      			 float tmpY = event.getY();
      			float distance = Float.MAX_VALUE;

      			Log.v("makeText", event.getX()+"x");
      			Log.v("makeText", event.getY()+"y");
      			for(int i = 0 ;i < items.length;i++ )
      			{
      				Log.v("makeText", items[i].itemId+":"+items[i].centerX+"X");
          			Log.v("makeText", items[i].itemId+":"+items[i].centerY+"Y");
      				float tmpdistancex = (items[i].centerX - tmpX)*(items[i].centerX - tmpX);
      				float tmpdistancey = (items[i].centerY - tmpY)*(items[i].centerY - tmpY);
      				// Compares squared distances, so no square root is needed. With a centre of
      				// (100,100), a bitmap width of 40 and a touch at (120,110), 400 + 100 = 500 is
      				// within 1600, so the touch hits.
      				if(tmpdistancex +tmpdistancey <= items[i].iconBitmap.getWidth()*items[i].iconBitmap.getWidth())
      				{
          				// When several icons are in range, the closest one wins, and a tie keeps
          				// the earlier item.
          				if(tmpdistancex +tmpdistancey < distance )
          				{
          					distance = tmpdistancex +tmpdistancey ;
          					tmpId = items[i].itemId;
          				}
      				}
      			}
      			Log.v("makeText", tmpId+"");
      			if(tmpId >-1 && this.menuClickListener != null)
      			{
      				menuClickListener.onMenuItemClick(tmpId);
      			}


           }
      		         return true;
       }

    @Override
     public void onDraw (Canvas canvas){
         final int itemLength = 5;

         for (int i = 0; i < itemLength; i++) {
             MenuItem part = null;

             // Searches the items for each id; with duplicate ids, only the first match is drawn.
             for(MenuItem p : this.items){
                 if(p.itemId == i)  {
                 part = p;
                 break;
                 }
             }
             if(part != null)
             drawItem(canvas,part.iconBitmap, part.centerX, part.centerY);

         }

           }

     void drawItem(Canvas canvas, Bitmap bitmap,float centerX, float centerY) {
            // Subtracts half the bitmap size so the icon is centred: a 40-pixel bitmap with centre
            // x 100 starts at 80.
            canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2,
                    centerY - bitmap.getHeight() / 2, null);

        }

     public void setMenuOnClickListener(OnMenuItemClickListener listener){
         this.menuClickListener = listener;
     }

     public void setViewOnClickListener(View.OnClickListener listener){
         if(this.menuContentView != null){
             this.menuContentView.setOnClickListener(listener);
         }
     }


     protected android.view.WindowManager.LayoutParams getMenuViewParams() {
         android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
         params.type = android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
         params.format = android.graphics.PixelFormat.RGBA_8888;
         // The window is not focusable and not touch modal, so touches outside the menu window
         // pass to the windows behind it.
         params.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
         params.width = this.menuWidth;
         params.height = this.menuHeight;
         return params;
     }

     public void hide() {
         if (this.windowManager != null && isAttached) {
             this.windowManager.removeView(this.menuContentView);
             isAttached = false;
         }
     }

}
