/*
 * Maps a message's MsgType to a cell class, then reuses or inflates its row view, sizes it and
 * fills it for a ListView adapter. getCellViewCommon picks the class, CheckCreateConvertView
 * reuses or inflates the view, Height sets the layout params, and DispView passes the row's Data
 * to the cell instance. That instance is stored as the view's tag, and every static helper finds
 * it there. A view without that tag is a bare placeholder that nothing fills.
 */
package com.lorlelix.NoCarSickness.ListCommon;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.ListCell.FullImgAdapterImpl;
import com.lorlelix.NoCarSickness.ListCell.LogoTipsAdapterImpl;
import com.lorlelix.NoCarSickness.ListCell.SpaceAdapterImpl;
import com.lorlelix.NoCarSickness.ListCell.WebViewAdapterImpl;
import com.lorlelix.carsound.UQCommon.Util;

//不同内容使用不同cell布局
public abstract class AdapterLorleLixDrvCommon {
    /**
     * A MsgType's position in this array is its ListView view type. Matching ignores case and
     * takes the first hit, so a repeated name always maps to its earlier index. Names not listed
     * share the index equal to the array length.
     */
    static String[]  AdapterNames = new String[]{
            "Web",
            "RankComp",
            "FullImg",
            "UserCenter",
            "TestData",
            "TestDataDetail",
            "TestComment",
            "TestCommentImg",
            "PrimaryComment",
            "TestReportTitle",
            "TestReportSubTitle",
            "TestReportTipsItem",
            "TestReportDataChart",
            "SaftyIndexScore",
            "QualityScore",
            "TestReport2FlagRating",
            "TestReportStarRating",
            "LogoTips",
            "Space",
            "TestSummeryData",
            "TestSummeryTitle",
            "TestReportMoreInfo",
            "TestSummeryTitle",
            "GoodSummeryTitle",
            "Questionnaire",
            "TestSummeryTitleCarType",
    };

    /**
     * CTestDataListBase.CheckCellLoad calls Disp again on any cell whose override returns false.
     */
    public boolean IsDispOK(){
        return true;
    }

    /**
     * SetOnItemClickListener sets this for each cell. The list's item click handler calls it
     * before HdlSystemFunc.
     */
    public AdapterView.OnItemClickListener mOnItemClickListener = null;

    static LayoutInflater getLayoutInflater(ViewGroup parent){
        Context ct=parent.getContext();
        return (LayoutInflater)ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * MsgType must be non-null, and callers check this. For example, "web" gives 0, and any
     * unlisted name gives AdapterNames.length.
     */
    static int FindAdapterIdx(String MsgType){
        for (int i=0;i<AdapterNames.length;i++){
            if (MsgType.equalsIgnoreCase(AdapterNames[i]))
                return i;
        }
        return AdapterNames.length;
    }

    public abstract void InitId(View vRoot);
    abstract protected void Disp(Object RowData, View vRoot);
    public abstract int GetLayoutId();

    //检查并创建，返回正确的ConvertView
    public static View CheckCreateConvertView(String ImplClassName,View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = CreateNewCellView(ImplClassName, parent);
            if (convertView == null)
                return new View(parent.getContext());
        }
        // A recycled view is reused only when its tag is an instance of the requested class,
        // compared by full class name. Otherwise an untagged View is returned, which DispView
        // leaves empty.
        if (convertView.getTag() == null)
            return new View(parent.getContext());
        if (!convertView.getTag().getClass().getName().equals(ImplClassName))
            return new View(parent.getContext());

        return convertView;
    }

    //创建ConvertView
    private static View CreateNewCellView(String ImplClassName,ViewGroup parent){
        try {
            // Reflection needs an accessible no-argument constructor. Any of the three caught
            // failures gives a blank View instead of an exception.
            Class cls = Class.forName(ImplClassName);
            AdapterLorleLixDrvCommon adapter = (AdapterLorleLixDrvCommon)cls.newInstance();
            // Inflating with a null parent drops layout params from the XML root;
            // getCellViewCommon sets them from Height, wrap_content when it is zero.
            View vRoot = getLayoutInflater(parent).inflate(adapter.GetLayoutId(),null);
            // The tag carries the cell instance. DispView, SetOnItemClickListener and the list's
            // click handler all find it through getTag.
            vRoot.setTag(adapter);
            adapter.InitId(vRoot);
            return vRoot;
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            return new View(parent.getContext());
        }
    }

    /**
     * Does nothing on a view without a cell instance as its tag, so a blank View drops the
     * listener without notice.
     */
    public static void SetOnItemClickListener(View vRoot,AdapterView.OnItemClickListener mOnItemClickListener) {
        Object ob = vRoot.getTag();
        if (ob == null) return;
        if (!(ob instanceof AdapterLorleLixDrvCommon)) return;
        AdapterLorleLixDrvCommon adapter = (AdapterLorleLixDrvCommon)ob;
        adapter.mOnItemClickListener = mOnItemClickListener;
    }

    public static void DispView(Object RowData,View vRoot){
        Object ob = vRoot.getTag();
        if (ob == null) return;
        if (!(ob instanceof AdapterLorleLixDrvCommon)) return;
        AdapterLorleLixDrvCommon adapter = (AdapterLorleLixDrvCommon)ob;
        adapter.Disp(RowData,vRoot);
    }

    //从列表项获得ConvertView
    static public View getCellViewCommon(JSONObject MsgData, int position, View convertView, ViewGroup parent,boolean _deletable){
        // A null message, or one without MsgType, becomes a blank View, which matches view type
        // AdapterNames.length.
        if (MsgData==null) return new View(parent.getContext());
        String MsgType = MsgData.getString("MsgType");
        if (MsgType==null) return new View(parent.getContext());
        // A missing Data is shown as an empty one.
        JSONObject RowData = Util.GetJSONObject(MsgData, "Data");

        // Only four types have cell classes here. Any other MsgType leaves convertView as it was
        // passed in, and a null one becomes a blank View below.
        if(MsgType.equalsIgnoreCase("Web")) {
            convertView=AdapterLorleLixDrvCommon.CheckCreateConvertView(WebViewAdapterImpl.class.getName(),convertView, parent);
        } else if (MsgType.equalsIgnoreCase("FullImg")) {//全图展示
            convertView=AdapterLorleLixDrvCommon.CheckCreateConvertView(FullImgAdapterImpl.class.getName(),convertView, parent);
        } else if (MsgType.equalsIgnoreCase("LogoTips")) {//Logo + Tips
            convertView=AdapterLorleLixDrvCommon.CheckCreateConvertView(LogoTipsAdapterImpl.class.getName(),convertView, parent);
        } else if (MsgType.equalsIgnoreCase("Space")) {
            convertView=AdapterLorleLixDrvCommon.CheckCreateConvertView(SpaceAdapterImpl.class.getName(),convertView, parent);
        } 
        if (convertView == null) return new View(parent.getContext());
        int Height = MsgData.getIntValue("Height");
        // A positive Height is in dp and is scaled by screen density: 100 at density 2.0 gives 200
        // px. The parent's context must be an Activity for the cast.
        if (Height>0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Height * density)));
        }
        // A negative Height divides the list's measured height, already in pixels. For example, -3
        // with a height of 900 gives 300. A height of 0 before the first layout pass yields 0.
        if (Height<0) {//按倍数缩小listView高度
            int dispHeight = parent.getMeasuredHeight();
            int dispHeightOfInfo = dispHeight/-Height;
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dispHeightOfInfo));
        }
        // Zero keeps the cell's own height, also in a view that showed a row with a Height.
        if (Height==0) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        DispView(RowData,convertView);
        return convertView;
    }

    //获得类型总数
    static public int getCellViewTypeCount(){
        // This is one more than the number of names, so the catch-all index AdapterNames.length is
        // a valid type. ListView needs every type to be below this count.
        return AdapterNames.length+1;
    }

    //获得指定类型项的Type
    static public int getCellViewType(JSONObject MsgData) {
        if (MsgData == null) return AdapterNames.length;
        String MsgType = MsgData.getString("MsgType");
        if (MsgType == null) return AdapterNames.length;
        return FindAdapterIdx(MsgType);
    }

    /**
     * Returns an empty string for null, untyped or unlisted messages. Otherwise it returns the
     * listed spelling rather than the message's case, so "fullimg" gives "FullImg".
     */
    static public String getCellViewTypeName(JSONObject MsgData) {
        int idx = getCellViewType(MsgData);
        if (idx==AdapterNames.length) return "";
        return AdapterNames[idx];
    }
}
