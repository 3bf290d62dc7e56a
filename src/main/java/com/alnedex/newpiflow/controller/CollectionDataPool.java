/*
 * Holds the user's collected news items in one shared instance. loadData pages them in from the
 * server through PiflowInfoManager.getAllFav. The list, a comma-joined id string and a selection
 * map are kept in step as items are collected, deleted or selected. Local collect and delete
 * actions are queued in two in-memory caches. saveCollectionInfoOfNet and delOfNet merge each
 * cache with the entries left in a JSON file on disk, send up to 50 to the server, and write
 * whatever is not confirmed back to the file for the next call. release resets paging and list
 * state but keeps the pending caches and ids.
 */
package com.alnedex.newpiflow.controller;

import android.content.Context;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.model.account.DeleteInfo;
import com.alnedex.se.model.multimedia.Imgs;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionDataPool {

    /**
     * Lets a screen react when changeMode is called; only the most recently set callback is
     * invoked.
     */
    public interface ChangeModeCallBack {
        void changeMode();
    }
    private ChangeModeCallBack mChangeModeCallBack;

    public void setmChangeModeCallBack(ChangeModeCallBack mChangeModeCallBack) {
        this.mChangeModeCallBack = mChangeModeCallBack;
    }

    public interface DelDataCallBack{
        void onSuccess();
    }

    /**
     * Progress of loadData. onSuccess gets the number of items appended, which is 0 for an empty
     * page or while in edit mode.
     */
    public interface LoadDataCallBack{
        void onSuccess(int len);
        void onStart();
        void onLoading();
        void onFailure();
    }
    private PiflowInfoManager piflowInfoManager;
    private ArrayList<FlowNewsinfo> collections;       //数据集合
    private ArrayList<FlowNewsinfo> detailCollections; //真实数据集合

    //当前数据
    private FlowNewsinfo currentInfo;

    public FlowNewsinfo getCurrentInfo() {
        return currentInfo;
    }

    public void setCurrentInfo(FlowNewsinfo currentInfo) {
        this.currentInfo = currentInfo;
    }

    public void reSet(Context mContext) {
    }

    /**
     * Returns -1 when currentInfo is null or is no longer in the list, for example after it was
     * deleted.
     */
    public int getCollectionCurrentInfoIndex(){
        return collections.indexOf(currentInfo);
    }

    public ArrayList<FlowNewsinfo> getCollectionFlowNewsinfos() {
        return collections;
    }

    public ArrayList<FlowNewsinfo> getDetailCollectionFlowNewsinfos() {
        return detailCollections;
    }

    /**
     * Replaces the detail list with a snapshot of collections in the same order. Later changes to
     * collections are not mirrored until this is called again.
     */
    public void setDetailCollectionFlowNewsinfos() {
        detailCollections.clear();
        for (FlowNewsinfo flowNewsinfo : collections) {
            detailCollections.add(flowNewsinfo);
        }
    }

    /**
     * Every collected id followed by a comma, e.g. "12,34,". Removal strips each whole "id,", so
     * appends must keep the trailing comma.
     */
    private String ids = "";
    private String locationIds;
    private Map<String,FlowNewsinfo> selCollections;//用于记录选择删除
    private boolean isLoading;
    boolean isRelease;



    /**
     * Time stamp of the newest loadData request. Each response compares it with the value it
     * captured, and release sets it to 0 so responses to earlier requests are dropped.
     */
    public long loadTime ;

    /**
     * Page size and page number sent to getAllFav. loadData adds 1 to pgn after each non-empty
     * page; release puts pgn back to 1.
     */
    private int num = DEFAULT_NUM;
    private int pgn = 1;
    /**
     * Created by the first getInstance call; later calls return it whatever Context they pass.
     */
    private static CollectionDataPool instance =null;
    /**存储收藏的对象*/
    private ArrayList<FlowNewsinfo> collectionSaveCacheList;
    /**存储删除的对象*/
    private ArrayList<FlowNewsinfo> collectionDelCacheList;

    /**
     * Private so that instances come only from getInstance; the Context is used only to build the
     * PiflowInfoManager.
     */
    private CollectionDataPool(Context mContext) {
        piflowInfoManager=new PiflowInfoManager(mContext);
        collections = new ArrayList<>();
        detailCollections = new ArrayList<>();
        selCollections = new HashMap<>();
        collectionSaveCacheList =new ArrayList<>();
        collectionDelCacheList =new ArrayList<>();
    }

    public static CollectionDataPool getInstance(Context mContext) {
        if(instance==null){
            instance=new CollectionDataPool(mContext);
        }
        return instance;
    }

    /**
     * Removes the item locally, matching by id. A pending save of the same id is cancelled and the
     * first matching list entry is dropped. The item is queued for server deletion even if it was
     * never in the list.
     */
    public void delCollect(FlowNewsinfo info) {
        changed = true;
        for(int i=0;i<collectionSaveCacheList.size();i++){
            if(info.getId().equals(collectionSaveCacheList.get(i).getId())){
                collectionSaveCacheList.remove(i);
                break;
            }
        }

        for (int i = 0; i < collections.size(); i++) {
            if (info.getId().equals(collections.get(i).getId())) {
                collections.remove(i);
                break;
            }
        }
        //加入到删除list
        collectionDelCacheList.add(info);
        // The lookbehind anchors the match at the start or after a comma, so only a whole id is
        // removed: removing 12 from "112,12," leaves "112,". Pattern.quote keeps regex characters
        // in an id literal.
        ids = ids.replaceAll("(?<=^|,)" + Pattern.quote(info.getId()) + ",", "");
    }

    /**
     * Opposite of delCollect: cancels a pending deletion of the same id, marks the id collected
     * and queues the item for saving. It does not add the item to the visible list, and collecting
     * an id twice appends it to ids twice.
     */
    public void collect(FlowNewsinfo info) {
        for(int i=0;i<collectionDelCacheList.size();i++){
            if(info.getId().equals(collectionDelCacheList.get(i).getId())){
                collectionDelCacheList.remove(i);
                break;
            }
        }
        ids = ids + info.getId() + ",";
        //加入到保存list
        collectionSaveCacheList.add(info);
        LogTools.showLog("collection", "collect  ids "+ids);
    }

    /**
     * 保存本地收藏的数据到网络
     */
    public void saveCollectionInfoOfNet(final Context context){

        //保存到本地中
        final List<CollectionSaveInfo> collectionSaveInfos = new ArrayList<>();

        //1.从本地拿到数据
        List<CollectionSaveInfo> collectionSaveInfosTemp = getLocalSaveInfos(context);
        // getLocalSaveInfos returns null for an empty or unparseable file, so in those cases the
        // merge starts from the cache alone.
        if(collectionSaveInfosTemp!=null && collectionSaveInfosTemp.size()>0){
            collectionSaveInfos.addAll(collectionSaveInfosTemp);
        }

        //1.从收藏的list中拿到数据
        final List<FlowNewsinfo> cached = new ArrayList<>(collectionSaveCacheList);
        // cached is a snapshot of the cache at this moment. Only these entries are later removed
        // from the cache, so items collected while the request runs stay queued.
        int size = collectionSaveCacheList.size();
        for(int i=0;i<size;i++){
            CollectionSaveInfo collectionSaveInfo = new CollectionSaveInfo();
            collectionSaveInfo.setId(collectionSaveCacheList.get(i).getId());
            collectionSaveInfo.setType(collectionSaveCacheList.get(i).getType());
            collectionSaveInfos.add(collectionSaveInfo);
        }

        //2.从保存的对象拿前50条数据，提交到服务端
        //如果提交成功，则从本地中删除相应的数据
        final List<CollectionSaveInfo> saveBatch= new ArrayList<>();
        size = collectionSaveInfos.size();
        // Moves entries from the front into the batch, and the break after index
        // MAX_SAVE_OR_DEL_NUM-1 caps it at 50. With 120 merged entries, 50 are sent and the other
        // 70 stay in collectionSaveInfos, which is what gets written to the file.
        for(int i=0;i<size;i++){
            saveBatch.add(collectionSaveInfos.remove(0));
            if(i>=MAX_SAVE_OR_DEL_NUM-1){
                break;
            }
        }
        // Nothing is sent or written when both the file and the cache are empty.
        if(saveBatch.size()>0){
            if(NetWorkUtil.isNetworkAvailable(context)){
                piflowInfoManager.saveFav(saveBatch, new DownloadCallback<Result>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(String speed, long len, int progress) {

                    }

                    // On success only the entries beyond the sent batch are written, so the sent
                    // batch leaves the file.
                    @Override
                    public void onSuccess(Result result) {
                        //清空缓存
                        collectionSaveCacheList.removeAll(cached);
                        //本地保存
                        saveCollectionSaveInfoToLocal(collectionSaveInfos,cached,context);
                        LogTools.showLog("collection", "saveCollectionInfoOfNet onSuccess");
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        // Puts the unsent batch back in front so the file holds every pending
                        // entry in its former order.
                        collectionSaveInfos.addAll(0,saveBatch);
                        //本地保存
                        saveCollectionSaveInfoToLocal(collectionSaveInfos,cached,context);
                        LogTools.showLog("saveCollectionSaveInfoToLocal", "strMsg  : "+strMsg);
                    }
                });
            }else{
                // Without a network the whole merged list, cache entries included, is written to
                // the file. Those cache entries are then removed, so the file becomes their only
                // copy.
                collectionSaveInfos.addAll(0,saveBatch);
                //本地保存
                saveCollectionSaveInfoToLocal(collectionSaveInfos,cached,context);
            }
        }
    }

    /**
     * Serialises the pending saves with CollectionSaveInfo.commpose and hands the JSON to
     * StringTools.saveJsonStrToFile for the save file. A null or empty list leaves jsonStr as an
     * empty string, which getLocalSaveInfos later reads as nothing pending.
     */
    private void saveCollectionSaveInfoToLocal(List<CollectionSaveInfo> collectionSaveInfos,List<FlowNewsinfo> cached,Context context) {
        JSONArray jsonArray = null;
        String jsonStr = "";
        if (collectionSaveInfos != null) {
            if (collectionSaveInfos.size() > 0) {
                jsonArray = new JSONArray();
                for (CollectionSaveInfo collectionSaveInfo : collectionSaveInfos) {
                    JSONObject object = null;
                    try {
                        object = CollectionSaveInfo.commpose(collectionSaveInfo);
                    } catch (JSONException e) {
                    }
                    jsonArray.put(object);
                    jsonStr = jsonArray.toString();
                }
            }
        }
        // The cached entries taken by this call leave the cache only after they are in the file.
        // Otherwise the next call would read them from both the file and the cache and send them
        // twice. Entries collected since the call stay. If the write throws, the cache is kept.
        try {
            StringTools.saveJsonStrToFile(jsonStr, getCollectionSavePath(context));
            collectionSaveCacheList.removeAll(cached);
        } catch (IOException e) {
        }
        LogTools.showLog("saveCollectionSaveInfoToLocal","saveCollection" + "  Save  Info   To   Local");
    }

    public int getCount() {
        return collections.size();
    }

    /**
     * Selection is keyed by id, so selecting the same item twice keeps one entry; position must be
     * a valid index of collections.
     */
    public void select(int position) {
        selCollections.put(collections.get(position).getId(), collections.get(position));
    }

    public void selectAll() {
        selCollections.clear();
        for (int i = 0; i < collections.size(); i++) {
            selCollections.put(collections.get(i).getId(), collections.get(i));
        }
    }

    public void deSelect(int position) {
        selCollections.remove(collections.get(position).getId());
    }

    public void deSelectAll() {
        selCollections.clear();
    }

    public int getSelCount() {
        return selCollections.size();
    }

    /**
     * Removes the selected items from the list and from ids. Unlike delSelect(DelDataCallBack), it
     * does not queue them for server deletion.
     */
    public void delSelect() {
        changed = true;
        Set<String> keySet = selCollections.keySet();
        for (String id : keySet) {
            collections.remove(selCollections.get(id));
            ids = ids.replaceAll("(?<=^|,)" + Pattern.quote(id) + ",", "");
        }
        selCollections.clear();
    }

    public boolean isAllSelect() {
        // An empty list never counts as all selected.
        if (collections.size() != 0 && selCollections.size() == collections.size()) {
            return true;
        }
        return false;
    }


    public boolean isCollect(String id) {
        // The leading comma lets the first id match as a whole token: with ids "112,",
        // isCollect("12") looks for ",12," in ",112," and returns false.
        return ("," + ids).contains("," + id + ",");
    }

    public int selCount() {
        return selCollections.size();
    }

    /**
     * Also queues each selected item for server deletion.
     */
    public void delSelect(DelDataCallBack delDataCallBack) {
        // The callback runs synchronously after the local removal. The server deletion happens
        // only when delOfNet is called later.
        Set<String> keySet = selCollections.keySet();
        changed = true;
        for (String id : keySet) {
            collections.remove(selCollections.get(id));
            collectionDelCacheList.add(selCollections.get(id));
            ids = ids.replaceAll("(?<=^|,)" + Pattern.quote(id) + ",", "");
        }
        selCollections.clear();

        if(delDataCallBack!=null){
            delDataCallBack.onSuccess();
        }
    }
    /**标记是否处于编辑状态*/
    private boolean isEdit;
    /**
     * Upper bound on entries sent in one saveFav or deleteFav request.
     */
    private static final int MAX_SAVE_OR_DEL_NUM = 50;
    /**
     * Mirrors saveCollectionInfoOfNet for deletions. File entries from getLocalDelInfos come
     * first, then the delete cache; at most 50 go to deleteFav, and the rest are written back
     * through saveDelInfoToLocal.
     */
    public void delOfNet(final Context context) {
        //保存到本地中
        final List<DeleteInfo> deleteInfos = new ArrayList<>();

        //1.从本地拿到数据
        List<DeleteInfo> deleteInfosTemp = getLocalDelInfos(context);
        if(deleteInfosTemp!=null && deleteInfosTemp.size()>0){
            deleteInfos.addAll(deleteInfosTemp);
        }

        //1.从删除的list中拿到数据
        final List<FlowNewsinfo> cached = new ArrayList<>(collectionDelCacheList);
        // Snapshot of the delete cache, so deletions queued during the request are not removed
        // with it.
        int size = collectionDelCacheList.size();
        for(int i=0;i<size;i++){
            DeleteInfo deleteInfo = new DeleteInfo();
            deleteInfo.setId(collectionDelCacheList.get(i).getId());
            deleteInfo.setType(collectionDelCacheList.get(i).getType());
            deleteInfos.add(deleteInfo);
        }

        //2.从保存的对象拿前50条数据，提交到服务端
        //如果提交成功，则从本地中删除相应的数据
        final List<DeleteInfo> deleteBatch= new ArrayList<>();

        size = deleteInfos.size();
        for(int i=0;i<size;i++){
            deleteBatch.add(deleteInfos.remove(0));
            if(i>=MAX_SAVE_OR_DEL_NUM-1){
                break;
            }
        }
        if(deleteBatch.size()>0){
            if(NetWorkUtil.isNetworkAvailable(context)){
                piflowInfoManager.deleteFav(deleteBatch, new DownloadCallback<Result>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(String speed, long len, int progress) {

                    }

                    @Override
                    public void onSuccess(Result result) {
                        //清空缓存
                        collectionDelCacheList.removeAll(cached);
                        //本地保存
                        saveDelInfoToLocal(deleteInfos,cached,context);
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        deleteInfos.addAll(0, deleteBatch);
                        //本地保存
                        saveDelInfoToLocal(deleteInfos,cached,context);
                    }
                });
            }else{
                deleteInfos.addAll(0, deleteBatch);
                //本地保存
                saveDelInfoToLocal(deleteInfos,cached,context);
            }
        }
    }

    /**
     * 删除的数据保存到本地
     */
    private void saveDelInfoToLocal(List<DeleteInfo> deleteInfos,List<FlowNewsinfo> cached,Context context){
        // Unlike the save variant, a JSONException while composing any entry returns before
        // writing, so neither the file nor the delete cache changes.
        JSONArray jsonArray = null;
        String jsonStr = "";
        if (deleteInfos != null) {
            if (deleteInfos.size() > 0) {
                jsonArray = new JSONArray();
                for (DeleteInfo deleteInfo : deleteInfos) {
                    JSONObject object = null;
                    try {
                        object = DeleteInfo.commpose(deleteInfo);
                    } catch (JSONException e) {
                        return;
                    }
                    jsonArray.put(object);
                    jsonStr = jsonArray.toString();
                }
            }
        }
        // The delete cache is trimmed only after the write returns without an IOException.
        try {
            StringTools.saveJsonStrToFile(jsonStr, getCollectionDelPath(context));
            collectionDelCacheList.removeAll(cached);
        } catch (IOException e) {
        }
    }

    /**
     * Returns null instead of throwing for a negative or out-of-range position.
     */
    public FlowNewsinfo getItem(int position) {
        if (collections.size()>position&&position >= 0) {
            return collections.get(position);
        }
        return null;
    }

    public boolean isSelect(String id) {
        return selCollections.containsKey(id);
    }

    /**
     * Resets the list, selection, paging and flags, and sets loadTime to 0 so any response still
     * in flight is ignored. ids, locationIds, currentInfo and both pending caches are kept.
     */
    public void release() {
        collections.clear();
        detailCollections.clear();
        selCollections.clear();
        num=DEFAULT_NUM;
        pgn=1;
        isLoading=false;
        changed = false;
        isEdit = false;
        loadTime=0;
        LogTools.showLog("collection", "                       release");
    }

    public void changeMode() {
        if (mChangeModeCallBack != null) {
            mChangeModeCallBack.changeMode();
        }
    }

    private boolean changed;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void loadData(final LoadDataCallBack loadDataCallBack) {

        // Calls are ignored while a request is outstanding; isLoading is cleared in both result
        // callbacks of the current request.
        if (!isLoading) {
            isLoading = true;

            loadTime=System.currentTimeMillis();

            // Requests page pgn with num items per page; the anonymous callback keeps its own copy
            // of loadTime taken here.
            piflowInfoManager.getAllFav(num, pgn, new DownloadCallback<FlowNews>() {
                long finalLoadTime=loadTime;
                @Override
                public void onStart() {
                    if (loadDataCallBack != null) {
                        loadDataCallBack.onStart();
                    }
                }

                @Override
                public void onLoading(String speed, long len, int progress) {
                    if (loadDataCallBack != null) {
                        loadDataCallBack.onLoading();
                    }
                }

                @Override
                public void onSuccess(FlowNews flowNews) {
                    LogTools.showLog("collection", "onSuccess           ");
                    // Only the response to the latest request is applied. A response overtaken by
                    // a later loadData or a release is dropped without calling loadDataCallBack.
                    if (finalLoadTime == loadTime) {
                        List<FlowNewsinfo> flowNewsinfos = flowNews.getNewsinfos();
                        int nCount = 0;
                        // In edit mode, or on an empty page, nothing is appended and pgn stays
                        // put, so the same page is fetched next time; the callback still gets
                        // onSuccess(0).
                        if (flowNewsinfos != null && flowNewsinfos.size() > 0 && !isEdit) {
                            for (int i = 0; i < flowNewsinfos.size(); i++) {
                                // Items with an image URL get a 600 by 600 Imgs entry; items
                                // without one get 0 by 0.
                                int wh = 0;
                                if (StringTools.isNotEmpty(flowNewsinfos.get(i).getImgurl())) {
                                    wh = 600;
                                }
                                Imgs imgs = new Imgs("jpg", wh, wh, flowNewsinfos.get(i).getImgurl());
                                flowNewsinfos.get(i).setImgs(imgs);
                                String id = flowNewsinfos.get(i).getId();
                                collections.add(flowNewsinfos.get(i));
                                // Loaded items are added to ids too, so isCollect reports them as
                                // collected.
                                ids += id + ",";
                                locationIds += id + ",";
                                nCount++;
                            }
                            pgn++;
                        }
                        if (loadDataCallBack != null) {
                            loadDataCallBack.onSuccess(nCount);
                        }
                        // A stale response leaves the flag to the request now loading; release
                        // has already cleared it.
                        isLoading=false;
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    // Failure of a stale request neither clears isLoading nor calls the caller.
                    if(finalLoadTime==loadTime){
                        isLoading=false;
                    }
                    if(finalLoadTime==loadTime&&loadDataCallBack!=null){
                        loadDataCallBack.onFailure();
                    }
                    LogTools.showLog("collection", "onFailure           strMsg：" + strMsg);
                }
            });
        }
    }

    /**
     * While edit is true, loaded pages are discarded by loadData; release sets it back to false.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }
    private static final String COLLECTION_SAVE_TEXT ="csave.txt";
    private static final String COLLECTION_DEL_TEXT ="cdel.txt";

    /**
     * Both queue files live under the disk cache directory returned by BitmapCommonUtils for this
     * Context.
     */
    public static String getCollectionSavePath(Context context){
        return BitmapCommonUtils.getDiskCacheDir(context, COLLECTION_SAVE_TEXT);
    }

    public static String getCollectionDelPath(Context context){
        return BitmapCommonUtils.getDiskCacheDir(context, COLLECTION_DEL_TEXT);
    }

    private static final int DEFAULT_NUM = 10;

    /**
     * 获取保存到本地的删除信息
     * @param context
     * @return
     */
    public List<DeleteInfo> getLocalDelInfos(Context context) {
        // Returns null, not an empty list, when the file content is empty or any entry fails to
        // parse. Ids are read with getLong, so one non-numeric id makes the whole read fail.
        List<DeleteInfo> deleteinfos = new ArrayList<DeleteInfo>();
        String jsonStr = StringTools.getJsonString(getCollectionDelPath(context));
        if (StringTools.isNotEmpty(jsonStr)) {
            try {
                final JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DeleteInfo deleteInfo = new DeleteInfo();
                    deleteInfo.setId(String.valueOf(jsonObject.getLong("id")));
                    deleteInfo.setType(jsonObject.getInt("type"));
                    deleteinfos.add(deleteInfo);
                }
            } catch (JSONException e) {
                deleteinfos = null;
            }
        } else {
            deleteinfos = null;
        }
        return deleteinfos;
    }
    /**
     * 获取保存到本地的保存信息
     * @param context
     * @return
     */
    public List<CollectionSaveInfo> getLocalSaveInfos(Context context) {
        // Same format and null rules as getLocalDelInfos, applied to the save file.
        List<CollectionSaveInfo> saveInfos = new ArrayList<CollectionSaveInfo>();
        String jsonStr = StringTools.getJsonString(getCollectionSavePath(context));
        if (StringTools.isNotEmpty(jsonStr)) {
            try {
                final JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CollectionSaveInfo saveInfo = new CollectionSaveInfo();
                    saveInfo.setId(String.valueOf(jsonObject.getLong("id")));
                    saveInfo.setType(jsonObject.getInt("type"));
                    saveInfos.add(saveInfo);
                }
            } catch (JSONException e) {
                saveInfos = null;
            }
        } else {
            saveInfos = null;
        }
        return saveInfos;
    }
}
