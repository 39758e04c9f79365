/*
 * Shows a full-width popup listing one tappable row per Note, each with a title and an optional
 * description. The constructor inflates the layout, fills the row container through addItemViews,
 * sets size, focus, background and animation, and at once dims the host activity window to alpha
 * 0.85. AlphaRestorer sets the alpha back to 1.0 on dismiss. A tap on a row or on the close button
 * dismisses the popup; a row tap then passes the row view, tagged with its Note's index, to the
 * caller's listener.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Note;

import java.util.ArrayList;

public class ActionPopupWindow extends PopupWindow {

    private ArrayList<Note> items = new ArrayList<>();

    private Context context;

    private android.view.View.OnClickListener itemClickListener;

    private LinearLayout operateLayout;

    /**
     * context must be an Activity, because setWindowAlpha casts it to reach the window.
     */
    public ActionPopupWindow(Context context, ArrayList<Note> items, android.view.View.OnClickListener itemClickListener) {
        super(context);

        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;

         // 获取LayoutInflater实例
         LayoutInflater inflater = (LayoutInflater) context
         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View view = inflater.inflate(R.layout.dialog_custompopwindow, null);
         // 操作项的容器
         operateLayout = (LinearLayout) view.findViewById(R.id.ll_operate);
         
         // 点击关闭按钮时关闭弹窗
         view.findViewById(R.id.closepop).setOnClickListener(new android.view.View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
         dismiss();
         }
         });
         
         // Rows are added before setContentView; this only needs operateLayout, which was found in
         // the inflated view above.
         addItemViews();

        // 设置视图实例
        setContentView(view);

        // 设置宽高
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // 设置弹窗可获取焦点
        setFocusable(true);

        // 半透明背景
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // 监听窗口消失
        setOnDismissListener(new AlphaRestorer());

        // 降低窗口透明度
        setWindowAlpha(0.85f);

        // 动画
        setAnimationStyle(R.style.popmenu_animation);

    }

    private void addItemViews() {

        for (int x = 0; x < items.size(); x++) {
            // 动态生成textview
            TextView textView = new TextView(context);
             
            View v = View.inflate(context, R.layout.item_popitem, null);
            TextView title = (TextView) v.findViewById(R.id.operatetext);
            TextView description = (TextView) v.findViewById(R.id.tvDescription);
            title.setText(items.get(x).getTitle());
            description.setText(items.get(x).getContent());

             // The tag is the row's position in items, so the caller's listener can tell from the
             // view which Note was picked.
             v.setTag(x);
             // Only a null content hides the description; an empty string keeps the line visible
             // but blank.
             if(items.get(x).getContent()==null){
                 description.setVisibility(View.GONE);
             }else{
                 description.setVisibility(View.VISIBLE);
             }
         
         v.setOnClickListener(new android.view.View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
         // The popup closes before the click is forwarded, and the listener receives this row
         // view, not the popup.
         dismiss();
         if (itemClickListener != null) {
         itemClickListener.onClick(v);
         }
         }
         });

            // 添加到视图容器中
            operateLayout.addView(v);
        }
    }

    // 设置屏幕背景透明度
    public void setWindowAlpha(float alpha) {
        // The new alpha reaches the activity window only when the modified attributes are set back
        // on it.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Registered as the dismiss listener, so closing from a row, the close button or a touch
     * outside all reset the window to full opacity.
     */
    class AlphaRestorer implements OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    }


}
