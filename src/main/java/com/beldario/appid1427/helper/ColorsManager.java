package com.beldario.appid1427.helper;

import android.content.Context;
import android.graphics.Color;

import org.json.simple.JSONArray;

public class ColorsManager {

    static final String LOG_TAG = "ColorsManager";

    int titleColor = 0;

    Context context;

    public ColorsManager(Context context) {
        this.context = context;
    }

    /**
     * The object must be a JSONArray whose elements 0, 1 and 2 are red, green and blue. Each element's
     * string form must parse as an int, or a NumberFormatException is thrown.
     */
    public static int getColorByArray(Object object, int alpha) {
        JSONArray colorArray = (JSONArray) object;
        return Color.argb(alpha,
                Integer.valueOf(colorArray.get(0).toString()),
                Integer.valueOf(colorArray.get(1).toString()),
                Integer.valueOf(colorArray.get(2).toString())
        );
    }

    public static int getDarkColorWithAlpha(int alpha) {
        return Color.argb(alpha, 0, 0, 0);
    }

    /**
     * Zero means "not cached yet". If the stored preference also reads zero, blue is returned but
     * not cached, so the preference is read again on the next call.
     */
    public int getTitleColor() {
        if(titleColor != 0) {
            return titleColor;
        } else {
            titleColor = new MyPreferencesManager(context).loadIntPreferences("titleColor");
            if(titleColor == 0) {
                // return default color
                return Color.BLUE;
            } else {
                return titleColor;
            }
        }
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        new MyPreferencesManager(context).saveIntPreferences("titleColor", this.titleColor);
    }
}
