/*
 * Builds Toast objects with a custom layout whose background shape and icon are chosen by a type
 * flag. Both makeText overloads inflate the same layout, set the message and duration, and return
 * the toast without showing it, so callers must call show(). The boolean overload uses fixed icons
 * per flag and toggles an extra image view. The int overload puts the caller's drawable resource
 * in the icon slot.
 */
package com.dorrino.college.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrino.college.R;

public class FancyToast extends Toast
{
    /**
     * Type flags compared with == in makeText; a value outside them leaves the layout's own
     * background and icon.
     */
    public static int SUCCESS = 1;
    public static int WARNING = 2;
    public static int ERROR = 3;
    public static int INFO = 4;
    public static int DEFAULT = 5;
    public static int CONFUSING = 6;
    public static int CUSTOM = 7;

    public FancyToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, String msg, int length, int flag, boolean icon)
    {
        Toast toast = new Toast(context);
        // length goes straight to setDuration, so it takes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(length);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fancytoast_layout, null, false);

        TextView text = view.findViewById(R.id.toast_text);
        LinearLayout type = view.findViewById(R.id.toast_type);
        ImageView icons= view.findViewById(R.id.toast_icon);
        ImageView tic = view.findViewById(R.id.imageView4);
        text.setText(msg);

        // icon toggles only the extra image view, not the type icon chosen below.
        if(icon){
            tic.setVisibility(View.VISIBLE);
        }else if(icon == false) {
            tic.setVisibility(View.GONE);
        }

        if(flag == SUCCESS){
            type.setBackgroundResource(R.drawable.success_shape);
            icons.setImageResource(R.drawable.ic_check_black_24dp);
        }else if(flag == WARNING){
            type.setBackgroundResource(R.drawable.warning_shape);
            icons.setImageResource(R.drawable.ic_pan_tool_black_24dp);
        }else if(flag == ERROR){
            type.setBackgroundResource(R.drawable.error_shape);
            icons.setImageResource(R.drawable.ic_clear_black_24dp);
        }else if(flag == INFO){
            type.setBackgroundResource(R.drawable.info_shape);
            icons.setImageResource(R.drawable.ic_info_outline_black_24dp);
        }else if(flag == DEFAULT){
            type.setBackgroundResource(R.drawable.default_shape);
            // DEFAULT hides the type icon instead of setting one.
            icons.setVisibility(View.GONE);
        }
        else if(flag == CONFUSING){
            type.setBackgroundResource(R.drawable.confusing_shape);
            icons.setImageResource(R.drawable.ic_refresh_black_24dp);
        }
        // CUSTOM reuses the success background with the icon hidden.
        if(flag == CUSTOM){
            type.setBackgroundResource(R.drawable.success_shape);
            icons.setVisibility(View.GONE);
        }

        toast.setView(view);

        return toast;
    }

    /**
     * Here icon is a drawable resource id, applied for every flag except DEFAULT, which hides it.
     * CUSTOM matches no branch and keeps the layout defaults.
     */
    public static Toast makeText(Context context, String msg, int length, int flag, int icon)
    {
        Toast toast = new Toast(context);
        toast.setDuration(length);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fancytoast_layout, null, false);

        TextView text = view.findViewById(R.id.toast_text);
        LinearLayout type = view.findViewById(R.id.toast_type);
        ImageView icons= view.findViewById(R.id.toast_icon);

        text.setText(msg);

        if(flag == SUCCESS){
            type.setBackgroundResource(R.drawable.success_shape);
            icons.setImageResource(icon);
        }else if(flag == WARNING){
            type.setBackgroundResource(R.drawable.warning_shape);
            icons.setImageResource(icon);
        }else if(flag == ERROR){
            type.setBackgroundResource(R.drawable.error_shape);
            icons.setImageResource(icon);
        }else if(flag == INFO){
            type.setBackgroundResource(R.drawable.info_shape);
            icons.setImageResource(icon);
        }else if(flag == DEFAULT){
            type.setBackgroundResource(R.drawable.default_shape);
            icons.setVisibility(View.GONE);
        }
        else if(flag == CONFUSING){
            type.setBackgroundResource(R.drawable.confusing_shape);
            icons.setImageResource(icon);
        }

        toast.setView(view);

        return toast;
    }
}
