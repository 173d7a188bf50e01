/*
 * Shows a paged list of users fetched for the logged-in user with type "2", hiding the list layout
 * and showing a placeholder when the first page is empty. onCreateView configures the load-more
 * list view and requests page one with clearing. The end-of-list listener requests further pages
 * without clearing. Responses go through callBackResult into setAdatper_friendlist, which uses the
 * list view's current page to choose between rebuilding the adapter and appending rows.
 */
package so.shanku.lidemall.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.MyTalkUAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 好友列表（type 2）
 */
public class MyTalkBFragment extends BaseFragment {
    private static final int WHAT_DEFAULT = 1;
    private MyLoadMoreListView mytalk_lmlv_myfriendlistB;
    private BaseAdapter adapter_friendlist;
    private List<JsonMap<String,Object>> data_friendlist=new ArrayList<>();
    private LinearLayout llHaveData;
    private RelativeLayout rlNoData;
    public MyTalkBFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_talk_b, container, false);
        mytalk_lmlv_myfriendlistB = (MyLoadMoreListView) view.findViewById(R.id.mytalk_lmlv_myfriendlistB);
        llHaveData= (LinearLayout) view.findViewById(R.id.ll_havedata);
        rlNoData = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        mytalk_lmlv_myfriendlistB.setAutoLoadMore(true);
        // The 10 is handled by MyLoadMoreListView. Paging values for requests come from its
        // getNextPage and getPageSize.
        mytalk_lmlv_myfriendlistB.openAutoCorrectCurrentPage(10);
        mytalk_lmlv_myfriendlistB.setLoadMoreDataListener(loadMoreDataListener);
        // Passing true drops any old adapter and rows before the first request.
        getData_friendlist(true);
        return view;
    }


    /**
     * On flag 1 the body is parsed. On -1 a network-error toast is shown. In every case the
     * loading toast is dismissed first.
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if(flag==1){
                // Tag carries the WHAT_DEFAULT handed to doPostMap, identifying which request
                // answered.
                Integer what=(Integer)tag;
                String code=entity.getCode();
                String msg=entity.getMsg();
                if(what==WHAT_DEFAULT){
                    List<JsonMap<String,Object>> list_jsonMap=JsonParseHelper.getList_JsonMap(entity.getInfo());
                    setAdatper_friendlist(list_jsonMap);
                }

            }else if(flag==-1){
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener=new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            getData_friendlist(false);
        }
    };
    /**
     * 获取好友列表数据
     */
    private void getData_friendlist(boolean chearAllData) {
        // Shown before every request and dismissed when callBackResult runs.
        loadingToast.show();
        if(chearAllData){
            mytalk_lmlv_myfriendlistB.setAdapter(null);
            adapter_friendlist=null;
            data_friendlist=null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", LoginUtil.getUserId(getActivity()));
        params.put("currentPage",mytalk_lmlv_myfriendlistB.getNextPage());
        params.put("pageSize", mytalk_lmlv_myfriendlistB.getPageSize());
        // Type "2" selects this tab's list. The other fragment sends "1" to the same service.
        params.put("type",2+"");
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/GetUserFansListByUserId", "data",params, WHAT_DEFAULT);
    }

    public void setAdatper_friendlist(List<JsonMap<String,Object>> data){
        // Page 0 rebuilds: the layout visibility follows the row count, and a fresh adapter wraps
        // the returned list. Any other page appends to data_friendlist and refreshes the adapter,
        // so it depends on page 0 having already been handled.
        if(mytalk_lmlv_myfriendlistB.getCurrentPage()==0){
            if(data.size() <= 0){
                llHaveData.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }else{
                llHaveData.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            mytalk_lmlv_myfriendlistB.setAdapter(null);
            data_friendlist=data;
            // Keys Photo, UserName and RegistTime map by position to the icon, nickname and date
            // views.
            adapter_friendlist=new MyTalkUAdapter(getActivity(), data_friendlist, R.layout.item_mytalku_friend,
                    new String[]{"Photo","UserName","RegistTime"},
                    new int[] { R.id.mytalku_myiv_icon,R.id.mytalk_tv_nickname,R.id.mytalk_tv_date}
                    , R.drawable.def_user_pic);

            mytalk_lmlv_myfriendlistB.setAdapter(adapter_friendlist);
        }else{
            data_friendlist.addAll(data);
            adapter_friendlist.notifyDataSetChanged();
        }
    }

}
