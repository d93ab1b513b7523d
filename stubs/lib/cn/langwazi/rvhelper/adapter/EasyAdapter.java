/* Stand-in for the rvhelper library (not served): a one-layout list adapter with item and child clicks. */
package cn.langwazi.rvhelper.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class EasyAdapter<T> extends RecyclerView.Adapter<HelperHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(int position, T data, View view);
    }

    public List<T> mDatas = new ArrayList<>();
    private final int layoutResId;
    private OnItemClickListener<T> itemClickListener;
    private final SparseArray<OnItemChildClickListener<T>> childClickListeners = new SparseArray<>();

    public EasyAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(HelperHolder holder, int position, T data);

    public void resetData(List<T> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(int viewId, OnItemChildClickListener<T> listener) {
        childClickListeners.put(viewId, listener);
    }

    @NonNull
    @Override
    public HelperHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HelperHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final HelperHolder holder, int position) {
        convert(holder, position, mDatas.get(position));
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (itemClickListener != null && p >= 0 && p < mDatas.size()) itemClickListener.onItemClick(p, mDatas.get(p));
        });
        for (int i = 0; i < childClickListeners.size(); i++) {
            final OnItemChildClickListener<T> listener = childClickListeners.valueAt(i);
            holder.findView(childClickListeners.keyAt(i)).setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (p >= 0 && p < mDatas.size()) listener.onItemChildClick(p, mDatas.get(p), v);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
