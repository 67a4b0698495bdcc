/*
 * Shows a transparent, focusable popup menu built from a layout resource and about half the screen
 * wide. Every listed item id shares one click handler, which runs the caller's listener and then
 * closes the menu. A touch released above the pop_layout2 view also closes it.
 */
package com.lorlelix.NoCarSickness.Common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorlelix.NoCarSickness.R;

public class MainPopupMenu extends PopupWindow {
    public View mMenuView;

    /**
     * Each id in idItems must exist in the inflated layout, since its view is used directly to
     * attach the handler.
     */
    public MainPopupMenu(Activity context, int layoutID, int[] idItems,
                              View.OnClickListener itemsOnClick) {


        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(layoutID, null);

        // For example, a 1080 px wide screen gives a menu width of 1080 / 2 + 50 = 590 px.
        int nScreenWidth = context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(nScreenWidth / 2 + 50);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mystyle);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 点击菜单项后回调并关闭弹出框
        View.OnClickListener handlerClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so it still sees the popup showing.
                itemsOnClick.onClick(v);

                dismiss();
            }
        };
        for(int idItem:idItems)
        {
            mMenuView.findViewById(idItem).setOnClickListener(handlerClick);
        }

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // If the layout has no pop_layout2, the touch is not consumed and the menu stays
                // open.
                View pop_layout2 = mMenuView.findViewById(R.id.pop_layout2);
                if (pop_layout2 == null) {
                    return false;
                }
                int height = pop_layout2.getTop();


                // Touch y is relative to mMenuView and getTop is relative to pop_layout2's parent.
                // With a top of 200, a release at y=150 closes the menu and one at y=250 does not.
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Before the first layout pass the view height is still 0.
     */
    public int GetHeight()
    {
        return mMenuView.getHeight();
    }

}
