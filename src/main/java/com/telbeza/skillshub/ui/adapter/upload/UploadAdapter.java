/*
 * Binds a list of S3 transfer observers to RecyclerView rows with file name, state, percent
 * progress and a radio button. Selection is kept as one transfer id rather than a row position, so
 * it survives setTransfers replacing the list. Tapping a row stores that id, rebinds every row so
 * only the matching one shows checked, and passes the observer to the SelectionListener if one is
 * set.
 */
package com.telbeza.skillshub.ui.adapter.upload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.telbeza.skillshub.R;

import java.io.File;
import java.util.List;

/**
 * One row per upload: its file, state and progress. Tapping a row selects it.
 */
public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.ViewHolder> {

    public interface SelectionListener {
        void onSelectionChanged(boolean checked, TransferObserver observer);
    }

    private final LayoutInflater mInflater;
    private List<TransferObserver> mTransfers;
    private SelectionListener mSelectionListener;
    /**
     * -1 until a row is tapped; each bind compares it with the observer's getId.
     */
    private int mSelectedId = -1;

    public UploadAdapter(Context context, List<TransferObserver> transfers) {
        mInflater = LayoutInflater.from(context);
        mTransfers = transfers;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        mSelectionListener = selectionListener;
    }

    public void setTransfers(List<TransferObserver> transfers) {
        mTransfers = transfers;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.upload_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TransferObserver observer = mTransfers.get(position);
        long total = observer.getBytesTotal();
        // Percent is whole bytes over total, multiplied before dividing in long arithmetic: 512 of
        // 2048 bytes gives 25. A total of 0, before the size is known, shows 0 instead of dividing
        // by zero.
        int progress = total > 0 ? (int) (observer.getBytesTransferred() * 100 / total) : 0;
        // Set on every bind because a recycled holder keeps the check state of the row it last
        // showed.
        holder.mSelected.setChecked(observer.getId() == mSelectedId);
        holder.mFileName.setText(new File(observer.getAbsoluteFilePath()).getName());
        holder.mState.setText(observer.getState() + " " + progress + "%");
        holder.mProgress.setProgress(progress);
        // The listener captures this row's observer, so each bind installs a fresh listener tied
        // to the observer now shown.
        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedId = observer.getId();
                // Rebinding every row is what unchecks the row selected before.
                notifyDataSetChanged();
                // Always reports checked as true; tapping the row already selected reports it
                // again.
                if (mSelectionListener != null) mSelectionListener.onSelectionChanged(true, observer);
            }
        };
        holder.itemView.setOnClickListener(select);
        // The radio button gets the same listener because it takes its own clicks, which would
        // otherwise not reach the row.
        holder.mSelected.setOnClickListener(select);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view can be shown before any transfers arrive.
        return mTransfers == null ? 0 : mTransfers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton mSelected;
        final TextView mFileName;
        final TextView mState;
        final ProgressBar mProgress;

        ViewHolder(View itemView) {
            super(itemView);
            mSelected = (RadioButton) itemView.findViewById(R.id.radio_selected);
            mFileName = (TextView) itemView.findViewById(R.id.text_file_name);
            mState = (TextView) itemView.findViewById(R.id.text_state);
            mProgress = (ProgressBar) itemView.findViewById(R.id.progress_upload);
        }
    }
}
