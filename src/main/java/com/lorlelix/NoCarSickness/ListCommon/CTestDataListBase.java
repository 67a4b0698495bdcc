package com.lorlelix.NoCarSickness.ListCommon;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.NorteTix.NoneLeakHandler;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.carsound.UQCommon.Util;

import java.util.TreeMap;

/**
 * Base for a screen that lists typed messages in a ListView. InitList wraps MsgList in a
 * BaseAdapter whose views, types and type count all come from AdapterLorleLixDrvCommon. It also
 * installs one item click handler that calls the cell's own listener and then runs the row's Func.
 * Subclasses supply Query, which CRefreshHandler calls on any message. vListBase must be set
 * before InitList.
 */
abstract public class CTestDataListBase {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView vListBase;
    protected JSONArray MsgList = new JSONArray();
    protected BaseAdapter Adapter;
    /**
     * An index outside MsgList gives a new empty JSONObject instead of throwing.
     */
    public JSONObject GetData(int position){
        if (position>=0 && position<MsgList.size()) {
            JSONObject jsonObject = (JSONObject)MsgList.get(position);
            return Util.CheckNull(jsonObject.getJSONObject("Data"));
        }
        return new JSONObject();
    }
    /**
     * Does nothing until InitList has created the adapter.
     */
    public void notifyDataSetChanged(){
        if (Adapter==null)
            return;
        Adapter.notifyDataSetChanged();
    }

    /////////////////////////////////////////////////// CELL /////////////////////////////////////////////
    private TreeMap<String, AdapterView.OnItemClickListener> OnItemClickListenerMap
            = new TreeMap<String, AdapterView.OnItemClickListener>();

    /**
     * position must index MsgList. The listener registered for the row's type name is stored on
     * the cell instance, and unlisted types look up the empty name. A null or empty message has no
     * MsgType, so it gets a blank View and no listener.
     */
    public View getCellView(int position, View convertView, ViewGroup parent){
        JSONObject RowData = (JSONObject)MsgList.get(position);
        View v = AdapterLorleLixDrvCommon.getCellViewCommon(RowData,position,convertView,parent,false);
        if (RowData==null || RowData.isEmpty()){
            AdapterLorleLixDrvCommon.SetOnItemClickListener(v,null);
            return v;
        }

        String TypeName = AdapterLorleLixDrvCommon.getCellViewTypeName(RowData);
        AdapterLorleLixDrvCommon.SetOnItemClickListener(v,OnItemClickListenerMap.get(TypeName));
        return v;
    }

    /**
     * Inflates a fresh view for every row instead of using the visible ones, so each call creates
     * new cells. Returns false if any cell's IsDispOK was false, after calling Disp on that cell
     * once more.
     */
    public boolean CheckCellLoad(){
        boolean IsDispAll =true;
        for (int i=0;i<Adapter.getCount();i++){
            View vRow = getCellView(i,null,vListBase);
            Object ob = vRow.getTag();

            if (!(ob instanceof AdapterLorleLixDrvCommon)) continue;
            AdapterLorleLixDrvCommon adapter = (AdapterLorleLixDrvCommon)ob;
            if (adapter.IsDispOK())  continue;
            adapter.Disp(MsgList.get(i),vRow);
            IsDispAll = false;
        }
        return IsDispAll;
    }

    /**
     * Returns the cell instance of a newly inflated view for that row, not the one on screen. A
     * blank View gives null.
     */
    public AdapterLorleLixDrvCommon getDataAdapterImpl(int position){
        View vRow = getCellView(position,null,vListBase);
        if (vRow==null) return null;
        Object ob = vRow.getTag();
        if (!(ob instanceof AdapterLorleLixDrvCommon)) return null;
        return (AdapterLorleLixDrvCommon)ob;
    }

    int getCellViewType(int position){
        return AdapterLorleLixDrvCommon.getCellViewType((JSONObject)MsgList.get(position));
    }

    /**
     * getItemViewType ranges from 0 to AdapterNames.length, which stays below getViewTypeCount as
     * ListView requires.
     */
    protected void InitList(){
        Adapter = new BaseAdapter() {
            @Override
            public int getCount(){
                return MsgList.size();
            }
            @Override
            public Object getItem(int position) {
                return position;
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getCellView(position,convertView,parent);
            }
            @Override
            public int getItemViewType(int position) {
                return getCellViewType(position);
            }
            @Override
            public int getViewTypeCount() {
                return AdapterLorleLixDrvCommon.getCellViewTypeCount();
            }
        };

        // FOCUS_AFTER_DESCENDANTS lets child views, such as a cell's WebView, take focus before
        // the list does.
        vListBase.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        vListBase.setAdapter(Adapter);
        Adapter.notifyDataSetChanged();

        vListBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object ob = view.getTag();
                // Clicks on blank, untagged rows stop here, so their Func never runs.
                if (ob == null) return;
                if (!(ob instanceof AdapterLorleLixDrvCommon)) return;
                AdapterLorleLixDrvCommon adapter = (AdapterLorleLixDrvCommon)ob;
                if (adapter.mOnItemClickListener!=null) {
                    adapter.mOnItemClickListener.onItemClick(parent, view, position, id);
                }

                // Runs for every tagged row, whether or not a per-type listener was called.
                HdlSystemFunc(position);
            }
        });
    }
    public void HdlSystemFunc(int position) {
        JSONObject RowData = GetData(position);
        CSystemFunc.NewSystemFunc(RowData.getJSONObject("Func"));
    }

    ///////////////////////////////// Query ////////////////////////////////////////////////////////
    abstract public void Query();
    protected CTestDataListBase(){
    }
    CRefreshHandler RefreshHandler = new CRefreshHandler(this);

    static class CRefreshHandler extends NoneLeakHandler<CTestDataListBase> {
        public CRefreshHandler(CTestDataListBase r){super(r);}

        @Override
        public void handleMessage(Message msg, CTestDataListBase Root) {
            // A null Root leaves nothing to refresh. Otherwise every message triggers Query,
            // whatever its what value.
            if (Root==null) return;
            Root.Query();
        }
    }

    public ListView getListView() {
        return vListBase;
    }
}
