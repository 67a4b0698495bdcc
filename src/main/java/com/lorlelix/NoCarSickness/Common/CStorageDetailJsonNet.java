/*
 * Singleton that fetches JSON by URL and caches the RPMTestReport object from each reply. GetNew
 * returns a cached report at once and marks it most recently used. On a miss it starts a fetch, or
 * queues the URL when too many are running, and returns null. Registered listeners get OnDataRecv
 * once the report is cached. Every finished fetch frees a slot and pulls the next queued URL, and
 * eviction removes the least recently used entries first.
 */
package com.lorlelix.NoCarSickness.Common;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorlelix.NoCarSickness.Main.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class CStorageDetailJsonNet
{


    private static CStorageDetailJsonNet instance;
    static
    {
        instance = new CStorageDetailJsonNet();
    }
    private CStorageDetailJsonNet()
    {

    }


    public static CStorageDetailJsonNet Instance()
    {
        return instance;
    }

    private TreeMap<String,JSONObject> StorageDetailList = new TreeMap<>();
    private LinkedList<String> ReadWaitingList = new LinkedList<>();
    private LinkedList<String> CachedList = new LinkedList<>();

    private int ReadingNum = 0;

    /**
     * Listeners are held weakly, so registering does not keep them alive; BroadcastMsg prunes
     * those that have been collected.
     */
    LinkedList<WeakReference<CStorageDetailJsonNetListen>> ListenList = new LinkedList<>();
    public void RegisterListen(CStorageDetailJsonNetListen listen)
    {
        ListenList.add(new WeakReference<CStorageDetailJsonNetListen>(listen));
    }

    public JSONObject GetNew(String URL)
    {
        if(URL==null)return null;

        JSONObject json = StorageDetailList.get(URL);
        if(json!=null)
        {
            Iterator<String>it=CachedList.iterator();
            while(it.hasNext())
            {
                String cacheURL=it.next();
                if(cacheURL.equalsIgnoreCase(URL))
                {
                    //移到最后一个。
                    it.remove();
                    // For CachedList [a, b, c], a hit on a gives [b, c, a].
                    CachedList.add(URL);
                    break;
                }
            }
            return json;
        }


        CheckCacheMem();

        // At most 6 fetches run at once: the check reads the count before the increment, so
        // ReadingNum from 0 to 5 still fetches and 6 queues.
        if (ReadingNum > 5) {
            ReadWaitingList.addLast(URL);
            return null;
        }
        ReadingNum++;

        GetURL(URL);
        return null;
    }
    private int CacheNum=50;
    public void ClearCache()
    {
        // Sets the limit to 80 and trims. With more than 80 entries the least recently used go;
        // from a lower limit it only raises the limit.
        CacheNum=80;
        AjustCache();
    }
    public void CheckCacheMem()
    {
        ActivityManager activityManager = (ActivityManager)MainActivity.Instance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Low memory lowers the limit by 8, down to at least 20, and trims at once; for example,
        // 50 becomes 42. Otherwise the limit grows by 1 per call up to 200 without trimming.
        if(memoryInfo.lowMemory)
        {
            CacheNum-=8;
            CacheNum=Math.max(20,CacheNum);
            AjustCache();
        }
        else
        {
            CacheNum++;
            CacheNum=Math.min(200,CacheNum);
        }
    }

    void AjustCache()
    {
        while(StorageDetailList.size()>CacheNum)
        {
            // Stops when CachedList is empty, so the loop cannot spin while the map still exceeds
            // the limit.
            if (CachedList.size() <= 0)
            {
                break;
            }
            // Removes from the front of CachedList, away from the newest hits GetNew puts at the
            // end, so the least recently used entries go first.
            String objremove = CachedList.getFirst();
            CachedList.removeFirst();
            StorageDetailList.remove(objremove);
        }
    }

    void BroadcastMsg(String URL)
    {
        Iterator<WeakReference<CStorageDetailJsonNetListen>>it=ListenList.iterator();
        while(it.hasNext())
        {
            WeakReference<CStorageDetailJsonNetListen>ref=it.next();
            CStorageDetailJsonNetListen listen = ref.get();
            if(listen==null)
            {
                it.remove();
            }
            else
            {
                listen.OnDataRecv(URL);
            }
        }

    }
    void GetURL(final String URL)
    {
        final AsyncHttpResponseHandler ResponseHandler=new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The slot is freed and the next queued URL started before parsing, so a bad body
                // does not stall the queue.
                ReadingNum--;
                CheckGetWaiting();
                JSONObject json;
                try {
                    final String jsonStr = new String(responseBody);
                    json = JSON.parseObject(jsonStr);
                    json = json.getJSONObject("RPMTestReport");
                } catch (Exception e) {
                    // An empty, missing or non-JSON body is dropped like a report without one.
                    return;
                }

                if(json==null)return;

                StorageDetailList.put(URL,json);
                CachedList.addLast(URL);

                BroadcastMsg(URL);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ReadingNum--;
                CheckGetWaiting();
            }} ;
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(1000*60);
            client.get(URL, null, ResponseHandler);
    }
    void CheckGetWaiting()
    {
        if(ReadWaitingList.isEmpty())return;
        String URL = ReadWaitingList.getFirst();
        ReadWaitingList.removeFirst();
        // Going back through GetNew re-checks the cache and the running count before any new
        // fetch.
        GetNew(URL);
    }
}
