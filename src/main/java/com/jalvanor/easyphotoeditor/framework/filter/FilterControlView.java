/*
 * Filter panel with an intensity slider, a horizontal list of filter thumbnails and Cancel/Done
 * buttons. It drives an ImageGLSurfaceView supplied from outside, and setGLSurfaceView must come
 * before setBitmap or any slider or list event, since all of these call into that view. Picking a
 * filter loads its config into the GL view and resets the slider to full. Done reads the rendered
 * bitmap back from the GL view and reports the filter name and intensity on the main thread
 * through FilterListener.
 */
package com.jalvanor.easyphotoeditor.framework.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.jalvanor.easyphotoeditor.MainActivity;
import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;
import com.jalvanor.easyphotoeditor.framework.data.operations.FilterOperation;

import org.wysaid.view.ImageGLSurfaceView;

public class FilterControlView extends FrameLayout {


    public interface FilterListener {
        void onCancel();
        void onDone(FilterOperation filterOperation, Bitmap resultBitmap);
    }

    Context context;
    SeekBar seekBar;
    FilterListener listener;
    FilterAdapter adapter;
    ImageGLSurfaceView glSurfaceView;
    View cancelButton;
    View doneButton;
    /**
     * Index into FilterList.filters of the filter last picked; it outlives one opening of the
     * panel, so setBitmap reapplies it.
     */
    private int filterIndex = 0;
    private float intensity = 1f;

    public FilterControlView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FilterControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The three listeners below are field initializers, which run after super() returns and
        // before this constructor call, so they are already set here.
        View view = layoutInflater.inflate(R.layout.filter_control_view, this, true);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new FilterAdapter(context,FilterList.filters);
        adapter.setClickListener(filterClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        cancelButton = view.findViewById(R.id.bt_cancel);
        doneButton = view.findViewById(R.id.bt_done);
        cancelButton.setOnClickListener(buttonListener);
        doneButton.setOnClickListener(buttonListener);
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The slider's 0 to 100 range maps linearly to 0.0 to 1.0; for example, progress 50
            // gives intensity 0.5.
            intensity = progress / 100F;
            glSurfaceView.setFilterIntensity(intensity);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    OnViewItemClickListener filterClickListener = new OnViewItemClickListener() {
        @Override
        public void onViewItemClick(View view, int position) {
            filterIndex = position;
            glSurfaceView.setFilterWithConfig(FilterList.filters[position]);
            // This moves the slider to full, so intensity becomes 1.0 through onProgressChanged
            // whenever the value actually changes.
            seekBar.setProgress(100);
        }
    };

    public boolean reset() {
        adapter.clearSelection();
        // Always returns false after clearing the list selection.
        return false;
    }

    View.OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final int viewID = view.getId();
            if(viewID == R.id.bt_cancel) {
                adapter.clearSelection();
                if(listener != null) listener.onCancel();
            } else if(viewID == R.id.bt_done) {
                adapter.clearSelection();
                // The callback can arrive off the main thread, so the listener is called through
                // runOnUiThread; this needs the view's context to be a MainActivity.
                glSurfaceView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                    @Override
                    public void get(final Bitmap bmp) {
                        if(listener != null) {
                            MainActivity activity = (MainActivity)context;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // filterIndex and intensity are read when the runnable runs,
                                    // not when Done was pressed.
                                    FilterOperation operation = new FilterOperation(FilterList.filters[filterIndex],intensity);
                                    listener.onDone(operation, bmp);
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    public void setBitmap(Bitmap bitmap) {
        // Each opening starts with no filter picked: the preview shows what Done would record,
        // the current filter at intensity 0, which leaves the picture as it is.
        glSurfaceView.setFilterWithConfig(FilterList.filters[filterIndex]);
        seekBar.setProgress(0);
        // Preview thumbnails are regenerated only if this bitmap differs from the previous one.
        adapter.setSourceBitmap(bitmap);
    }

    public void setGLSurfaceView(ImageGLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }
}
