/* Stand-in for the rvhelper library (not served): a list adapter that asks for the next page when its footer shows. */
package cn.langwazi.rvhelper.adapter;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class LoadMoreAdapter<T> extends EasyAdapter<T> {

    public interface OnRequestLoadListener {
        void onRequestLoad();
    }

    private static final int TYPE_FOOTER = -1;
    private static final int IDLE = 0, LOADING = 1, FAILED = 2, END = 3;
    private static final String[] FOOTER_TEXTS = {"", "加载中…", "加载失败，点击重试", "没有更多了"};

    private boolean enableLoadMore;
    private int loadState = IDLE;
    private OnRequestLoadListener requestLoadListener;

    public LoadMoreAdapter(int layoutResId) {
        super(layoutResId);
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
        notifyDataSetChanged();
    }

    public void setOnRequestLoadListener(OnRequestLoadListener listener) {
        requestLoadListener = listener;
    }

    /** Page 1 replaces the list, later pages are appended; a failed page lets the footer retry. */
    public void setNewData(PageData<T> data) {
        if (data == null || data.currentPage == 0) {
            loadState = FAILED;
        } else {
            if (data.currentPage == 1) mDatas.clear();
            if (data.datasets != null) mDatas.addAll(data.datasets);
            loadState = data.currentPage >= data.totalPage ? END : IDLE;
        }
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return enableLoadMore && !mDatas.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == mDatas.size() ? TYPE_FOOTER : 0;
    }

    @NonNull
    @Override
    public HelperHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) return super.onCreateViewHolder(parent, viewType);
        TextView footer = new TextView(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight((int) (48 * parent.getResources().getDisplayMetrics().density));
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(v -> {
            if (loadState == FAILED) requestLoad();
        });
        return new HelperHolder(footer);
    }

    @Override
    public void onBindViewHolder(@NonNull HelperHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            super.onBindViewHolder(holder, position);
            return;
        }
        if (loadState == IDLE) requestLoad();
        ((TextView) holder.itemView).setText(FOOTER_TEXTS[loadState]);
    }

    private void requestLoad() {
        loadState = LOADING;
        if (requestLoadListener != null) requestLoadListener.onRequestLoad();
    }
}
