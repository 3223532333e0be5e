/*
 * Pairs one adjustment type with its name and icon resources, a 0..100 slider value and the filter
 * that the type selects. The constructor builds the filter and then calls resetValue. resetValue
 * sets the default of 50 and passes it through setValue, which stores the value and writes it,
 * mapped linearly into the type's parameter range, into the filter. At 50 each range lands on its
 * midpoint, for example brightness 0, contrast 1.0 and white balance 5000.
 */
package com.jalvanor.easyphotoeditor.framework.adjust;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.BrightnessFilter;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.ContrastFilter;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.ExposureFilter;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.HueFilter;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.SaturationFilter;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.SharpenFilter;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.WhiteBalanceFilter;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;

public class AdjustItem {
    AdjustType type;
    int nameRes;
    int iconRes;
    /**
     * Overwritten in the constructor by resetValue, so a new item starts at 50, not 0.
     */
    int value = 0;
    BaseFilter filter;

    /**
     * Package-private, so the types are visible only to this package, where AdjustControlView uses
     * them as button tags.
     */
    enum AdjustType {
        BRIGHTNESS, CONTRAST, SHARPEN, EXPOSURE, HUE, SATURATION, WHITE_BALANCE
    }

    public AdjustItem(AdjustType type, int nameRes, int iconRes) {
        this.type = type;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        // The filter must exist before resetValue, because setValue casts it and writes into it.
        filter = createFilter(type);
        resetValue();
    }

    // Maps a 0..100 progress value linearly onto the filter's parameter range
    private float mapValue(int progress, float minParam, float maxParam) {
        // The float division spreads progress over the range with no clamping. For hue, progress
        // 25 gives 360 * 25 / 100 - 180 = -90, and a progress above 100 would go past maxParam.
        return (maxParam - minParam) * progress / 100f + minParam;
    }

    private BaseFilter createFilter(AdjustType adjustType) {
        BaseFilter filter = null;
        // Each type gets its own filter class here, and the casts in setValue rely on this exact
        // pairing.
        switch (adjustType) {
            case BRIGHTNESS:
                filter = new BrightnessFilter();
                break;
            case CONTRAST:
                filter = new ContrastFilter();
                break;
            case SHARPEN:
                filter = new SharpenFilter();
                break;
            case EXPOSURE:
                filter = new ExposureFilter();
                break;
            case HUE:
                filter = new HueFilter();
                break;
            case SATURATION:
                filter = new SaturationFilter();
                break;
            case WHITE_BALANCE:
                filter = new WhiteBalanceFilter();
                break;
        }
        return filter;
    }

    private int defaultValue(AdjustType adjustType) {
        int defaultValue = 0;
        // Every listed type returns 50. The initial 0 is returned only for a type missing from the
        // cases.
        switch (adjustType) {
            case BRIGHTNESS:
            case CONTRAST:
            case SHARPEN:
            case EXPOSURE:
            case HUE:
            case SATURATION:
            case WHITE_BALANCE:
                defaultValue = 50;
                break;
        }
        return defaultValue;
    }

    public void resetValue() {
        // Storing the default and then calling setValue with it is what pushes the default
        // parameter into the filter, not just into the field.
        value = defaultValue(type);
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
        // A ClassCastException would follow if createFilter ever paired a type with a different
        // filter class.
        switch (type) {
            case BRIGHTNESS:
                ((BrightnessFilter) filter).setBrightness(mapValue(value, -0.5f, 0.5f));
                break;
            case CONTRAST:
                ((ContrastFilter) filter).setContrast(mapValue(value, 0.2f, 1.8f));
                break;
            case SHARPEN:
                ((SharpenFilter) filter).setSharpness(mapValue(value, -4f, 4f));
                break;
            case EXPOSURE:
                ((ExposureFilter) filter).setExposure(mapValue(value, -3f, 3f));
                break;
            case HUE:
                ((HueFilter) filter).setHue(mapValue(value, -180f, 180f));
                break;
            case SATURATION:
                ((SaturationFilter) filter).setSaturation(mapValue(value, 0f, 2f));
                break;
            case WHITE_BALANCE:
                ((WhiteBalanceFilter) filter).setTemperature(mapValue(value, 3000f, 7000f));
                break;
        }
    }

    public BaseFilter getFilter() {
        return filter;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getValue() {
        return value;
    }
}
