// Stand-in for AnderWeb's DiscreteSeekBar (org.adw.library.widgets.discreteseekbar), which the
// registry does not serve. A plain SeekBar over app:dsb_min..app:dsb_max (0..100 by default) that
// reports every change, by the user or by setProgress, to its OnProgressChangeListener and passes
// the value through its NumericTransformer.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    private NumericTransformer numericTransformer;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int min = 0, max = 100;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("dsb_min"))
                min = attrs.getAttributeIntValue(i, min);
            else if (attrs.getAttributeName(i).equals("dsb_max"))
                max = attrs.getAttributeIntValue(i, max);
        }
        setMax(max);
        setMin(min);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (numericTransformer != null)
                    numericTransformer.transform(progress);
                if (listener != null)
                    listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null)
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null)
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        // Passing a null transformer throws here, whereas the library falls back to its default
        // transformer.
        numericTransformer = transformer;
        transformer.transform(getProgress());
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
