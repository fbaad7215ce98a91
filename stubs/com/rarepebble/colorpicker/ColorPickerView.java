// Stand-in for com.rarepebble:colorpicker's ColorPickerView (not served): hue, saturation, value and alpha bars, a preview and the hexEdit field.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout {
    private final SeekBar hue, saturation, value, alpha;
    private final EditText hexEdit;
    private final View originalView, colorView;
    private final LinearLayout preview;
    private int color = Color.WHITE;
    private boolean updating;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        preview = new LinearLayout(context);
        originalView = new View(context);
        colorView = new View(context);
        preview.addView(originalView, new LayoutParams(0, 48, 1));
        preview.addView(colorView, new LayoutParams(0, 48, 1));
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hue = bar(360);
        saturation = bar(100);
        value = bar(100);
        alpha = bar(255);
        hexEdit = new EditText(context);
        // the library's layout id, looked up by the app
        hexEdit.setId(getResources().getIdentifier("hexEdit", "id", context.getPackageName()));
        hexEdit.setSingleLine(true);
        addView(hexEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hexEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                if (updating) return;
                String text = s.toString().trim();
                if (!text.startsWith("#")) text = "#" + text;
                if (text.length() != 7 && text.length() != 9) return;
                try {
                    int parsed = Color.parseColor(text);
                    if (text.length() == 7) parsed = (parsed & 0xFFFFFF) | (Color.alpha(color) << 24);
                    update(parsed, false);
                } catch (IllegalArgumentException e) {
                    // not a colour yet: keep the current one
                }
            }
        });
        update(color, true);
    }

    private SeekBar bar(int max) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (updating) return;
                float[] hsv = {hue.getProgress(), saturation.getProgress() / 100f, value.getProgress() / 100f};
                update(Color.HSVToColor(alpha.getProgress(), hsv), true);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private void update(int newColor, boolean writeHex) {
        color = newColor;
        updating = true;
        float[] hsv = new float[3];
        Color.colorToHSV(newColor, hsv);
        hue.setProgress(Math.round(hsv[0]));
        saturation.setProgress(Math.round(hsv[1] * 100));
        value.setProgress(Math.round(hsv[2] * 100));
        alpha.setProgress(Color.alpha(newColor));
        if (writeHex) {
            String hex = String.format("%08X", newColor);
            hexEdit.setText(alpha.getVisibility() == VISIBLE ? hex : hex.substring(2));
        }
        colorView.setBackgroundColor(newColor);
        updating = false;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int newColor) {
        update(newColor, true);
    }

    public void setOriginalColor(int original) {
        originalView.setBackgroundColor(original);
    }

    public void showAlpha(boolean show) {
        alpha.setVisibility(show ? VISIBLE : GONE);
        if (!show) update(color | 0xFF000000, true);
    }

    public void showHex(boolean show) {
        hexEdit.setVisibility(show ? VISIBLE : GONE);
    }

    public void showPreview(boolean show) {
        preview.setVisibility(show ? VISIBLE : GONE);
    }
}
