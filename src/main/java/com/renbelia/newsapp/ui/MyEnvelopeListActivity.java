package com.renbelia.newsapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbelia.newsapp.R;

/**
 * Lists red-envelope records in a vertical RecyclerView.
 */
public class MyEnvelopeListActivity extends Activity {
    private RecyclerView recycler;
    private RecordAdapter adapter;

    /**
     * Needs an Activity, not just any context, because the intent is started without a new-task
     * flag.
     */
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
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        public RecordViewHolder(View itemView) {
            super(itemView);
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

        }

        @Override
        public int getItemCount() {
            // The count is fixed at 10, and onBindViewHolder fills nothing, so every row shows the
            // layout as inflated.
            return 10;
        }
    }
}
