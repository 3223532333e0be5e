/*
 * Inflates a small panel with a back button and a seek bar that edits the opacity of one
 * StickerObject. setStickerObject binds the sticker and the back listener. From then on, each
 * progress change on the bar's 0 to 100 scale is written to the sticker as alpha, and the back
 * button forwards to the listener.
 */
package com.jalvanor.easyphotoeditor.framework.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.jalvanor.easyphotoeditor.R;

public class DrawBitmapEditView extends FrameLayout{
    Context context;

    StickerObject sticker;
    SeekBar seekBar;

    public DrawBitmapEditView(Context context) {
        super(context);
        init(context);
    }

    public DrawBitmapEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawBitmapEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    BackListener backListener = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backListener != null) {
                backListener.onBack();
            }
        }
    };

    private void init(Context context){
        this.context = context;
        View myView = LayoutInflater.from(context).inflate(R.layout.sticker_edit_view, this, true);

        myView.findViewById(R.id.btBack).setOnClickListener(clickListener);

        seekBar = (SeekBar) myView.findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * The sticker must be assigned before setProgress, because a changed progress fires
     * onProgressChanged, which writes alpha back into the sticker field. An alpha of 1.0 gives
     * progress 100.
     */
    public void setStickerObject(StickerObject object, BackListener listener){
        this.sticker = object;
        this.seekBar.setProgress((int)(this.sticker.getAlpha()*100));
        this.backListener = listener;
    }

    public interface BackListener{
        void onBack();
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 50 becomes alpha 0.5, which the sticker stores as 127 after truncating
            // 127.5.
            sticker.setAlpha(progress/100f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
