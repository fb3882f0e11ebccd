/*
 * Lists the current user's red-envelope records in a vertical RecyclerView. onCreate attaches an
 * adapter while recordList is still null, so the first layout shows zero rows. loadData posts the
 * user id stored in preferences together with page "0" to the package list API. The reply's data
 * list replaces recordList and the whole list is rebound; the adapter reads recordList directly
 * and does not copy it.
 */
package com.renbelia.newsapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renbelia.newsapp.BwzApplication;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.RedRecordBean;
import com.renbelia.newsapp.utils.HttpUtil;
import com.renbelia.newsapp.utils.PreferenceUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyEnvelopeListActivity extends Activity {
    private RecyclerView recycler;
    private RecordAdapter adapter;
    /**
     * Null until the first successful response and replaced as a whole on each one; getItemCount
     * treats null as an empty list.
     */
    private List<RedRecordBean.RecordItem> recordList;

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, MyEnvelopeListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_envelope_list);

        recycler = (RecyclerView) findViewById(R.id.recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(this));
         adapter = new RecordAdapter();
        recycler.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        Map<String, String> param = new HashMap<>();
        // The id comes from preferences and defaults to 0 when it was never stored.
        param.put("user_id", "" + PreferenceUtils.getPrefInt(this, "bwz_u_s_e_r_i_d", 0));
        // Only the first page is ever requested; there is no paging beyond it.
        param.put("page", "0");
        HttpUtil.post(BwzApplication.API_SERVER + "/api/package/get_list", param, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // The whole reference is swapped and every row is rebound through
                // notifyDataSetChanged, since no per-item change ranges are tracked.
                recordList = JSON.parseObject(response, RedRecordBean.class).getData();
                adapter.notifyDataSetChanged();
            }
        });
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvTime, tvNum;

        public RecordViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }

    class RecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(MyEnvelopeListActivity.this).inflate
                    (R.layout.item_red_envelope_detail, parent, false);
            return new RecordViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            // position is always below getItemCount, which reads this same list, so get stays in
            // range.
            RedRecordBean.RecordItem item = recordList.get(position);
            holder.tvName.setText(item.getName());
            holder.tvTime.setText(item.getCreateTimeStr());
            holder.tvNum.setText(item.getPrice());
        }

        @Override
        public int getItemCount() {
            // Returning 0 for a null list lets the RecyclerView lay out before any data arrives.
            return recordList == null ? 0 : recordList.size();
        }
    }
}
